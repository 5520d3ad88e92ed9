/*
 * Plain holder for four regression targets, each a Double.
 */
package altair.dnn.common.image

case class BoxCode(ty: Double, tx: Double, th: Double, tw: Double)

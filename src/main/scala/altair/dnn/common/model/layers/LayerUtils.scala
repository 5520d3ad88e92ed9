/*
 * Joins the present verification messages with newlines, yielding None when every option is empty.
 */
package altair.dnn.common.model.layers

object LayerUtils {

  def concatVerification(options: List[Option[String]]): Option[String] = {
    val filtered = options.flatMap(x=>x.toList)
    if(filtered.isEmpty) None else Some(filtered.mkString("\n"))
  }

}

/*
 * Defines a marker trait with four argument-less case class variants that carry no data, so values
 * differ only by variant.
 */
package altair.dnn.common.model.layers

trait DimPermutationSensitivity

case class HwcStrictly() extends DimPermutationSensitivity

case class AsNetwork() extends DimPermutationSensitivity

case class DimPermutationIndifferent() extends DimPermutationSensitivity

case class DimPermutationMeaningless() extends DimPermutationSensitivity

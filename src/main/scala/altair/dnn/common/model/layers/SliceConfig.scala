package altair.dnn.common.model.layers

import altair.dnn.common.tensor.Tensor.Coordinates
import altair.dnn.common.tensor.ShapeScala
import helpers.Pad2dCfg

/**
 * Slice's norm in relation to a tensor will be (b1,b2,...,bn) where every bi is b for every dimension
 * this class does not let us specify slices like (:,0), or (0,:) or (0,23:,:)
 *
 * @param begin   the top left coordinates of the patch
 * @param size    the shape of the patch
 * @param padding the padding this tile takes from the original tensor
 */
class SliceConfig(val begin: Coordinates, val size: ShapeScala, val padding: Pad2dCfg = Pad2dCfg.NoPad) {

  /**
   * Last covered index per dimension, inclusive; begin 2 with size 3 gives 4.
   */
  def end: Coordinates = begin.zip(size).map({ case (b, s) => b + s - 1 })

  def inclusiveEnd: Coordinates = begin.zip(size).map({ case (b, s) => b + s })
}

object SliceConfig {
  def fromRange(begin: Coordinates, end: Coordinates, padding: Pad2dCfg = Pad2dCfg.NoPad): SliceConfig = {
    new SliceConfig(begin, calcShape(begin, end), padding = padding)
  }

  def calcShape(begin: Coordinates, end: Coordinates): ShapeScala = {
    // Inverse of end: begin 2 and inclusive end 4 give size 3.
    ShapeScala(end.zip(begin).map({ case (e, b) => e - b + 1 }))
  }

  def apply(begin: Coordinates, size: ShapeScala, padding: Pad2dCfg = Pad2dCfg.NoPad): SliceConfig = new SliceConfig(begin, size, padding)
}

case class IndexedSliceConfig(tag: String, index: Int, total: Int, override val begin: Coordinates, override val size: ShapeScala, override val padding: Pad2dCfg = Pad2dCfg.NoPad) extends SliceConfig(begin, size, padding) {

  /**
   * For tag "t", index 2 and total 9 this gives "t_2__9".
   */
  val id = s"${tag}_${index}__${total}"

}

object IndexedSliceConfig {

  def apply(tag: String, index: Int, total: Int, cfg: SliceConfig): IndexedSliceConfig = {
    IndexedSliceConfig(tag, index, total, cfg.begin, cfg.size, cfg.padding)
  }

  /**
   * Given two configurations where the second contains the first, calculate the padding of the first inside the second
   */
  def apply(original: IndexedSliceConfig, common: IndexedSliceConfig): IndexedSliceConfig = {
    // Coordinates are shifted into the common slice's frame, so its begin maps to 0.
    val begin = original.begin.zip(common.begin).map({ case (ob, cb) => ob - cb })
    val end = original.end.zip(common.begin).map({ case (oe, cb) => oe - cb })

    // Dimension 0 gives the top and bottom margins and dimension 1 gives left and right.
    val topMargin = begin(0)
    val bottomMargin = common.end(0) - original.end(0)
    val leftMargin = begin(1)
    val rightMargin = common.end(1) - original.end(1)
    apply(original.tag,
      original.index,
      original.total,
      SliceConfig.fromRange(begin, end, new Pad2dCfg(topMargin, bottomMargin, leftMargin, rightMargin)))
  }

  def common(configs: List[IndexedSliceConfig]): IndexedSliceConfig = {
    // An empty list throws here.
    val defaultConfig = configs.head
    // Per-dimension minimum begin and maximum end give the bounding box of all tiles.
    val begin = defaultConfig.begin.zipWithIndex.map({ case (_, i) => configs.minBy(tile => tile.begin(i)).begin(i) })
    val end = defaultConfig.begin.zipWithIndex.map({ case (_, i) => configs.maxBy(tile => tile.end(i)).end(i) })
    // The merged slice has no padding.
    apply(s"Merged_from_${configs.size}_${defaultConfig.id}", defaultConfig.index, defaultConfig.total, SliceConfig.fromRange(begin, end))
  }
}

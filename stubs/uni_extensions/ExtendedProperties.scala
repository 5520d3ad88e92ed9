// Stand-in for the outside package `uni_extensions`: the extended layer attributes. Each property is one entry of a
// uni layer's attribute map (UniLayer.getAttrs): `asAnyMap` gives the entry to store, and calling the property on a
// layer reads it back (its default when the layer has none). Lists are stored as ArrayLists, so they serialize.
package uni_extensions

import uni.model.model.uni.layer.{UniLayer, UniLayerConv2D, UniLayerPlaceholder}
import uni_extensions.common.{FeBreadcrumbs, FeSerializationInfo, Xtype}

import java.{util => ju}

/** One named attribute of type T. */
class ExtendedProperty[T](name: String, default: T) {
  def getName: String = name

  protected def encode(value: T): AnyRef = value.asInstanceOf[AnyRef]

  protected def decode(stored: AnyRef): T = stored.asInstanceOf[T]

  def asAnyMap(value: T): ju.Map[String, AnyRef] = {
    val m = new ju.HashMap[String, AnyRef]()
    m.put(name, encode(value))
    m
  }

  def valueFrom(layer: UniLayer): T = {
    val stored = layer.getAttrs.get(name)
    if (stored == null) default else decode(stored)
  }

  def apply(layer: UniLayer): T = valueFrom(layer)
}

/** Stores a double array as a list of Doubles. */
object DoubleArrayEncoder {
  def encode(values: Array[Double]): AnyRef = {
    val l = new ju.ArrayList[java.lang.Double]()
    values.foreach(v => l.add(v))
    l
  }

  def decode(stored: AnyRef): Array[Double] =
    stored.asInstanceOf[ju.List[Number]].toArray.map(_.asInstanceOf[Number].doubleValue)
}

object ExtendedProperties {
  /** The model-properties key of the converter version. */
  val converterVersionStr: String = "converterVersion"

  val breadcrumbsProperty: ExtendedProperty[FeBreadcrumbs] =
    new ExtendedProperty[FeBreadcrumbs]("breadcrumbs", FeBreadcrumbs.empty)

  val theConstDtype: ExtendedProperty[ju.List[Xtype]] = xtypesProperty("constDtype")

  val theRecurrentValue: ExtendedProperty[Array[Double]] =
    new ExtendedProperty[Array[Double]]("recurrentValue", Array.empty[Double]) {
      override protected def encode(value: Array[Double]): AnyRef = DoubleArrayEncoder.encode(value)
      override protected def decode(stored: AnyRef): Array[Double] = DoubleArrayEncoder.decode(stored)
    }

  val theActualSerializationInfo: ExtendedProperty[FeSerializationInfo] =
    new ExtendedProperty[FeSerializationInfo]("actualSerializationInfo", FeSerializationInfo.empty)

  val addValueProperty: ExtendedProperty[Float] = new ExtendedProperty[Float]("addValue", 0f) {
    override protected def decode(stored: AnyRef): Float = stored.asInstanceOf[Number].floatValue
  }

  private val hasScratchProperty = new ExtendedProperty[Boolean]("hasScratch", false)

  /** The input qtypes of a sub-layer of a fused layer, stored under a per-sub-layer prefix. */
  private val inXtypesProperty: ExtendedProperty[ju.List[Xtype]] = xtypesProperty("inXtypes")

  private def xtypesProperty(name: String): ExtendedProperty[ju.List[Xtype]] =
    new ExtendedProperty[ju.List[Xtype]](name, new ju.ArrayList[Xtype]()) {
      override protected def encode(value: ju.List[Xtype]): AnyRef = new ju.ArrayList[Xtype](value)
    }

  def getDoubleArrayEncoder: DoubleArrayEncoder.type = DoubleArrayEncoder

  def asAnyMap[T](prop: ExtendedProperty[T], value: T): ju.Map[String, AnyRef] = prop.asAnyMap(value)

  def hasScratchAsAttrs(hasScratch: Boolean): ju.Map[String, AnyRef] = hasScratchProperty.asAnyMap(hasScratch)

  def hasScratch(layer: UniLayerConv2D): Boolean = hasScratchProperty(layer)

  def actualSerializationInfo(layer: UniLayerPlaceholder): FeSerializationInfo = theActualSerializationInfo(layer)

  def addValue(layer: UniLayer): Double = addValueProperty(layer).toDouble

  def prefixedInXTypes(xtypes: ju.List[Xtype], prefix: String): ju.Map[String, AnyRef] = {
    val m = new ju.HashMap[String, AnyRef]()
    m.put(prefix + inXtypesProperty.getName, new ju.ArrayList[Xtype](xtypes))
    m
  }

  /** The input qtypes in the attributes of one sub-layer (prefix removed); empty when there are none. */
  def inXtypes(attrs: ju.Map[String, AnyRef]): ju.List[Xtype] = {
    val stored = attrs.get(inXtypesProperty.getName)
    if (stored == null) new ju.ArrayList[Xtype]() else stored.asInstanceOf[ju.List[Xtype]]
  }
}

/*
 * Lets a tensor be looked up by name, with implementers supplying get and exists;
 * getDeferredByShapeOrElse checks exists at once but leaves the load inside a DeferredTensor
 * thunk.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}

import java.io.File

trait TensorProvider {
  def get(name: String): Option[Tensor]

  /**
   * The shape is ignored here and only the name is used.
   */
  def get(name: String, shape: ShapeScala): Option[Tensor] = {
    get(name)
  }

  /**
   * Directories return false.
   */
  def fileExists(filename: String): Boolean = {
    val file = new File(filename)
    file.exists() && file.isFile
  }

  def exists(name: String): Boolean

  /**
   * exists runs now, but get runs only when the thunk is called.
   */
  private def getDeferred(name: String, shape: ShapeScala): Option[DeferredTensor] = {
    def getter(): Tensor = this.get(name, shape).get
    if (exists(name)) Some(DeferredTensor(() => getter())) else None
  }

  def getOrElse[B >: Tensor](key: String, default: => B): B = get(key) match {
    case Some ( v) =>  v
    case None =>  default
  }

  def getDeferredByShapeOrElse[B >: DeferredTensor](key: String, shape: ShapeScala, default: => B): B = {
    getDeferred(key, shape) match {
      case Some(v) => v
      case None => default
    }
  }

}

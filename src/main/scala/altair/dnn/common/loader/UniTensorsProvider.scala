package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}
import altair.dnn.common.util.NumberSerializer
import com.google.gson.GsonBuilder
import uni_extensions.logging.LoggingKt.Logger

import java.io.{File, FileReader}
import scala.util.Using

case class UniTensorsProvider(uniPath: File,
                              uniSession: File) extends TensorProvider   {
  /**
   * Parsed once, on first access, from map.json in uniSession; any read or parse failure is
   * rethrown by .get. Duplicate names keep the last entry.
   */
  private lazy val (tMap: Map[String, String], sMap: Map[String,Array[Int]] ) = {
    val gsonBuilder = new GsonBuilder()
    gsonBuilder.registerTypeAdapter(classOf[TensorInfoJson], new TensorInfoJsonTypeAdapter())
    val gson = gsonBuilder.create()
    val path = new File (uniSession, "map.json" )
    Using (new FileReader(path)) {
      reader =>
        val tensors = gson.fromJson(reader, classOf[Array[TensorInfoJson]])

        val tMap = tensors
          .map { t => t.getName -> t.getFile }
          .toMap[String, String]



        val sMap = tensors
          .map { t => t.getName -> t.getShape }
          .toMap[String, Array[Int]]

        (tMap,sMap)
    }.get
  }

  private def  dataFullFile( key: String): File = {
   // Throws when the key is unmapped, so callers check tMap.contains first.
   new File(uniSession , tMap.getOrElse(key  , throw new  RuntimeException( " in dataFilesMap missing key "  + key)))
  }
  override def exists(name: String): Boolean = {
    tMap.contains(name) && dataFullFile(name).isFile
  }

  override def get(name: String): Option[Tensor] = {
    if (! tMap.contains(name) ) return None

    val dataFile = dataFullFile(name)

    if (! dataFile.isFile ) return  None

    val shapeList =sMap.apply(name)
    val shape =  ShapeScala(shapeList.toIndexedSeq  )

    // the data may have been written as one byte per element instead of as floats
    val data =    dataFile.length match {
      // A 1024-byte file with shape product 1024 holds one byte per element, so it is read as
      // bytes; the size is checked before any float read, which needs a multiple of 4 bytes.
      case size if shape.product == size  => Logger.warn("reading data from network written in bytes instead of float")
          NumberSerializer.readByteConvertToFloat(dataFile)

      case _ => NumberSerializer.readFloatConvertToFloat(dataFile)
    }

      Some(new Tensor(data, shape))

  }
}

/*
 * Checks two things: a failing DnnRequire throws a DnnMessageException carrying the conversion
 * exit code, and DnnErrorHandler prints a line to stderr naming the trace fields, that code and
 * the message.
 */
package altair.dnn.common.errors

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import uni_extensions.common.ExitCodes

import java.io.{ByteArrayOutputStream, PrintStream}

class DnnErrorsTest {

  @Test def failedRequireIsReportedWithItsExitCode(): Unit = {
    DnnRequire(true, "never reported")
    val e = assertThrows(classOf[DnnMessageException], () => DnnRequire(false, "bad filter"))
    assertTrue(e.getMessage.contains("Conversion Error: bad filter"), e.getMessage)
    assertEquals(ExitCodes.ConversionError.getReturnValue, e.dnnErrorCode)

    val err = new ByteArrayOutputStream()
    val stderr = System.err
    // stderr is swapped for a buffer and restored in finally, so the printed report can be read
    // and later output is unaffected.
    System.setErr(new PrintStream(err, true))
    try DnnErrorHandler(e, TraceCfg("a.um.pb", "net", "conv", "load"))
    finally System.setErr(stderr)
    assertTrue(err.toString.contains(s"conv error (${e.dnnErrorCode}) on 'net' load failed, 'a.um.pb': ${e.getMessage}"), err.toString)
  }
}

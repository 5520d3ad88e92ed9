// Stand-in for the outside graph library's matcher (altair.graph.lib.matcher), written from its one call site.
package altair.graph.lib.matcher

/** Tells whether a value is one the caller looks for. */
trait Matcher[T] {
  def matches(t: T): Boolean
}

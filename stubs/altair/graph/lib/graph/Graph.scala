// Stand-in for the outside graph library (altair.graph.lib.graph), written from the project's call sites:
// an immutable directed graph over payload nodes.
package altair.graph.lib.graph

import scala.collection.mutable

/** A graph node, equal (and hashed) by its payload. */
case class Node[+T](t: T)

/** A directed edge from `tail` to `head`; `source`/`target` read them and may be overridden. */
class Edge[+T](from: Node[T], to: Node[T]) {
  def tail: Node[T] = from
  def head: Node[T] = to
  def source: Node[T] = tail
  def target: Node[T] = head

  /** The values two edges are compared by. */
  protected def key: Product = (source, target)

  override def equals(other: Any): Boolean = other match {
    case e: Edge[?] => e.key == key
    case _          => false
  }
  override def hashCode: Int = key.hashCode
  override def toString: String = s"$source -> $target"
}

object Edge {
  def apply[T](a: T, b: T): Edge[T] = new Edge(Node(a), Node(b))
}

/** An edge that also carries a weight and a meta payload; both take part in equality. */
class MetaEdge[+T, +M](from: Node[T], to: Node[T], val weight: Int, val meta: M) extends Edge[T](from, to) {
  override protected def key: Product = (source, target, weight, meta)
  override def toString: String = s"$source -> $target ($weight, $meta)"
}

object MetaEdge {
  def apply[T, M](source: Node[T], target: Node[T], weight: Int, meta: M): MetaEdge[T, M] =
    new MetaEdge(source, target, weight, meta)

  /** Wraps both ends in Node. */
  def apply[N, M](src: N, tgt: N)(weight: Int, meta: M): MetaEdge[N, M] =
    new MetaEdge(Node(src), Node(tgt), weight, meta)
}

/**
 * A directed graph. `nodes` keeps a fixed order (see Graph); both sorts are deterministic: they follow that order
 * and the order of the edges.
 */
trait GraphLike[T] {
  def edges: List[Edge[T]]
  def nodes: List[Node[T]]

  def nodesVals(): List[T] = nodes.map(_.t)

  private lazy val byTarget: Map[Node[T], List[Edge[T]]] = edges.groupBy(_.target)
  private lazy val bySource: Map[Node[T], List[Edge[T]]] = edges.groupBy(_.source)

  /** The edges entering / leaving the node, in edge order. */
  def inEdges(node: Node[T]): List[Edge[T]] = byTarget.getOrElse(node, Nil)
  def outEdges(node: Node[T]): List[Edge[T]] = bySource.getOrElse(node, Nil)
  def parents(node: Node[T]): List[Node[T]] = inEdges(node).map(_.source).distinct

  def isSingleton: Boolean = nodes.size == 1

  /**
   * Kahn's algorithm: of the nodes whose producers are all placed, the one earliest in `nodes` goes next, so an
   * order that is already topological is kept.
   */
  def topoSort(): List[Node[T]] = {
    val all = nodes.toIndexedSeq
    val index = all.zipWithIndex.toMap
    val missing = mutable.Map[Node[T], Int]() ++ all.map(n => n -> inEdges(n).size)
    val ready = mutable.SortedSet[Int]() ++ all.indices.filter(i => missing(all(i)) == 0)
    val out = List.newBuilder[Node[T]]
    var placed = 0
    while (ready.nonEmpty) {
      val n = all(ready.head)
      ready -= ready.head
      out += n
      placed += 1
      outEdges(n).foreach { e =>
        missing(e.target) -= 1
        if (missing(e.target) == 0) ready += index(e.target)
      }
    }
    if (placed != all.size) throw new IllegalStateException("graph has a cycle, no topological order")
    out.result()
  }

  /**
   * Depth-first: for each node in `nodes` order, its producers are placed first (in the order of its in-edges),
   * then the node itself.
   */
  def topoSortDfs(): List[Node[T]] = {
    val done = mutable.Set[Node[T]]()
    val onPath = mutable.Set[Node[T]]()
    val out = List.newBuilder[Node[T]]
    def visit(n: Node[T]): Unit = if (!done(n)) {
      if (!onPath.add(n)) throw new IllegalStateException("graph has a cycle, no topological order")
      inEdges(n).foreach(e => visit(e.source))
      onPath -= n
      done += n
      out += n
    }
    nodes.foreach(visit)
    out.result()
  }

  /** Two graphs are equal when they have the same nodes and the same edges, in any order. */
  override def equals(other: Any): Boolean = other match {
    case g: GraphLike[?] => g.nodes.toSet == nodes.toSet && g.edges.toSet == edges.toSet
    case _               => false
  }
  override def hashCode: Int = (nodes.toSet, edges.toSet).hashCode
  override def toString: String = s"Graph(nodes = ${nodes.map(_.t).mkString(", ")}; edges = ${edges.mkString(", ")})"
}

/**
 * The nodes are the extra `ns` (in their order) followed by the edge endpoints not already among them (in edge
 * order), without duplicates. Nodes are computed lazily, so a subclass may override `edges`.
 */
class Graph[T](val edges: List[Edge[T]], ns: List[Node[T]]) extends GraphLike[T] {
  lazy val nodes: List[Node[T]] = (ns ++ edges.flatMap(e => List(e.source, e.target))).distinct
}

object Graph {
  def apply[T](edges: List[Edge[T]] = Nil, nodes: List[Node[T]] = Nil): Graph[T] = new Graph(edges, nodes)
}

/** A graph of one node and no edges. */
object SingletonGraph {
  def apply[T](x: T): Graph[T] = Graph(Nil, List(Node(x)))
}

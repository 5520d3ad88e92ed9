// Stand-in for the outside allocation package: one dynamic allocation of a tensor (id string, address, size in bytes).
package allocation

case class AllocationEntry(tensorId: String, addr: Int, size: Int)

/*
 * Factory overloads that build a NetAllocationInfo from an allocator's memory need and bounds,
 * either with or without the chip placement of the runtime and coefficient regions.
 */
package altair.dnn.common.allocation

import uni_extensions.common.allocation.NetAllocationInfo

object AllocationInfo {
  def apply(requiredDynamicMemory: Int,
            lowerFlnBound: Int,
            lowerCutBound: Int,
            runtimeStartAddress: Int,
            coefficientsStartAddress: Int,
            coefficientsSize: Int
           ): NetAllocationInfo = {
    new NetAllocationInfo(
      requiredDynamicMemory,
      lowerFlnBound,
      lowerCutBound,
      runtimeStartAddress,
      coefficientsStartAddress,
      coefficientsSize
    )

  }

  def apply(requiredDynamicMemory: Int,
            lowerFlnBound: Int,
            lowerCutBound: Int
           ): NetAllocationInfo = {
    // Without placement data, the runtime start, the coefficients start and the coefficients size
    // are all set to -1.
    new NetAllocationInfo(
      requiredDynamicMemory,
      lowerFlnBound,
      lowerCutBound,
      -1,
      -1,
      -1
    )

  }

}

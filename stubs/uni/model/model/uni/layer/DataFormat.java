// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

/** The axis order of an image tensor: height, width, channels or channels, height, width. */
public enum DataFormat {
    HWC, CHW
}

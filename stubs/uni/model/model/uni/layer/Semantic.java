// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

/**
 * The meaning of one tensor axis: batch, height, width, channels, anchors, boxes, kernel height and
 * width, filter in and out channels, detections, classes, channels per group, scratch.
 */
public enum Semantic {
    B, H, W, C, AN, BX, KH, KW, CI, CO, DT, CS, CH_GROUP, S
}

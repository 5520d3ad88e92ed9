// Stand-in for the outside package uni.model.converter.
package uni.model.converter;

/** Where a saved model keeps its constants: inside the model file, the only way here. */
public enum ConstSavingMethod {
    IN_MODEL_FILE
}

// Stand-in for the outside package uni.model.validation (what UniModelGenerator.build checks).
package uni.model.validation;

/** Whether build validates the model at all, and which violations it looks for. */
public class ValidationCfg {
    private final boolean validate;
    private final ValidationCfgForViolations violations;

    /** Validates, looking for every violation. */
    public ValidationCfg() {
        this(true, new ValidationCfgForViolations(true, true, true, true, true, true, true, true, true, true));
    }

    public ValidationCfg(boolean validate, ValidationCfgForViolations violations) {
        this.validate = validate;
        this.violations = violations;
    }

    public boolean getValidate() {
        return validate;
    }

    public ValidationCfgForViolations getViolations() {
        return violations;
    }
}

// Stand-in for the outside DSP advisor: the error reported when the advisor cannot serve an fln.
package dsp;

import message.ErrorMessage;
import uni_extensions.common.ExitCodes;

public class DspAdvisorErrorMessage extends ErrorMessage {

    public DspAdvisorErrorMessage(String text) {
        super(ExitCodes.ConversionError, "DSP advisor error: " + text);
    }
}

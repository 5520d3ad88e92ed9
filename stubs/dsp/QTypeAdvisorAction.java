// Stand-in for the outside DSP advisor: an action the advisor proposes on an input's qtype. The plain
// rule of DspFlnAdvise never proposes one, so the code only names this type.
package dsp;

public class QTypeAdvisorAction {
}

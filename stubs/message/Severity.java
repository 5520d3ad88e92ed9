// Stand-in for the outside message package: the severities a log line can have, lowest first.
package message;

public enum Severity {
    TRACE, DEBUG, INFO, WARN, ERROR
}

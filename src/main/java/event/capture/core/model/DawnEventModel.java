package event.capture.core.model;

/**
 * A raw page event for HxCbasAgentProvider.doEvent(DawnEventModel). The agent takes no such
 * events (its doDawnEvent throws), so it carries nothing.
 */
public class DawnEventModel {
}

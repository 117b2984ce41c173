/*
 * Holds the reference-check settings in insertion-ordered sets, plus a draft flag that has no
 * getter.
 */
package kd.bos.basedataref;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in of the platform's base data reference checker for this project: its settings.
 */
public class BaseDataCheckRefrence {

    private final Set<String> checkRefEntityIds = new LinkedHashSet<>();

    private final Set<String> ignoreRefEntityIds = new LinkedHashSet<>();

    private boolean draftValidReference;

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }
}

// Stand-in for the host tool (a CAD system that is not rebuilt here): only the members the plug-in calls.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;

public class Message {
    private EMessageLevel level;
    private String problemDescription;

    /** Every message here is of the one kind Other, so the id is not kept. */
    public static Message create(EMessageID id) {
        return new Message();
    }

    public EMessageLevel getLevel() {
        return level;
    }

    public void setLevel(EMessageLevel level) {
        this.level = level;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }
}

/*
 * Bundles an auth ID, its password and a set of topic names into one object. The object is both
 * JSON-serializable through RemotingSerializable and Java-serializable, and its fixed
 * serialVersionUID keeps serialized forms compatible while the fields stay the same.
 */
package org.apache.rocketmq.common.ext.namesrv;

import java.io.Serializable;
import java.util.Set;

import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class UserAuthWrapper extends RemotingSerializable implements Serializable {
    private static final long serialVersionUID = 1704641384758899197L;
    @CFNotNull
    private String authPwd;
    @CFNotNull
    private String authID;
    private Set<String> topics;

    /**
     * The password comes before the ID, and both are Strings, so swapped arguments still compile.
     */
    public UserAuthWrapper(String authPwd, String authID, Set<String> topics) {
        this.authPwd = authPwd;
        this.authID = authID;
        this.topics = topics;
    }

    public String getAuthPwd() {
        return authPwd;
    }

    public void setAuthPwd(String authPwd) {
        this.authPwd = authPwd;
    }

    public String getAuthID() {
        return authID;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public Set<String> getTopics() {
        return topics;
    }

    public void setTopics(Set<String> topics) {
        this.topics = topics;
    }
}

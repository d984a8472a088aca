// Stand-in for the Renren SDK: base of the request parameters; each names its path and query on the stub server.
package com.renn.rennsdk.param;

public abstract class RennParam {
    /** Path and query relative to the server base, e.g. "renren/users?userIds=1,2". */
    public abstract String toUrlPart();
}

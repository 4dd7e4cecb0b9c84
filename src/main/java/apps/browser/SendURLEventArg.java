/*
 * Bundles an IPC registry record with a URL and title so the three can travel as one object.
 */
package apps.browser;

import danger.app.IPCRegistryRecord;

class SendURLEventArg {
    IPCRegistryRecord mRegistryRecord;
    String mURL;
    String mTitle;

    SendURLEventArg(IPCRegistryRecord registryRecord, String url, String title) {
        mRegistryRecord = registryRecord;
        mURL = url;
        mTitle = title;
    }
}

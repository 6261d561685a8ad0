// Stand-in for the Baidu location SDK (not served, no location service here): one location fix,
// as handed to BDLocationListener. The app only stores it.
package com.baidu.location;

public class BDLocation {
}

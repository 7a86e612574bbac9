// Stand-in for WeChat's IWXAPI, a type only: the registry serves WeChat's SDK as an AAR, which
// Maven puts on no class path, and the app only declares a field of this type.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}

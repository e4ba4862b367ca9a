/*
 * Serves a no-fly list from nofly.json and checks two paths: the manager's request for device type
 * "1" returns the list version with only the matching zones, and the main flight screen fetches on
 * its own and stores the server's zones in the local database.
 */
package com.briritor.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.network.entity.DynamicNFZEntity;
import com.briritor.network.entity.NetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DynamicNFZFetchTest extends ServerTestSupport {

    @Test
    public void zonesOfTheDeviceTypeComeWithTheListVersion() throws Exception {
        write("nofly.json", "{\"version\":4,\"dynamicZoneDtos\":[{\"encryptValue\":\"a\",\"deviceType\":\"1\"},"
                + "{\"encryptValue\":\"b\",\"deviceType\":\"2\"},{\"encryptValue\":\"c\"}]}");
        // answer() hands the manager a callback and returns whatever result or error reaches it
        // first.
        Object answer = answer(state -> DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", state));
        JSONObject data = JSON.parseObject(JSON.parseObject(answer.toString(), NetModel.class).getData().toString());
        assertEquals(4, data.getIntValue("version"));
        List<DynamicNFZEntity> zones = JSON.parseArray(data.getJSONArray("dynamicZoneDtos").toJSONString(), DynamicNFZEntity.class);
        // Of three served zones, "a" (type 1) and "c" (no type) come back and "b" (type 2) is
        // dropped, so a zone without a device type is kept.
        assertEquals(2, zones.size());
        assertEquals("c", zones.get(1).getEncryptValue());
    }

    @Test
    public void theFlightScreenKeepsTheServersZones() throws Exception {
        write("nofly.json", "{\"version\":2,\"dynamicZoneDtos\":[{\"encryptValue\":\"z1\",\"deviceType\":\"1\"},{\"encryptValue\":\"z2\"}]}");
        org.robolectric.android.controller.ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        // Nothing here triggers the fetch; after setup the screen fetches by itself, and await
        // runs the looper until both served zones, one without a type, are stored.
        await(() -> com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper.getInstance().queryData().size() == 2);
        // Takes the screen through pause, stop and destroy once the check has passed.
        screen.pause().stop().destroy();
    }
}

/*
 * Drives InsuranceManager2 against the inherited test server, whose data directory is seeded with
 * an insurance.json policy table, through querying, binding and re-binding a policy and through
 * its error paths. Both listener callbacks push onto one shared queue, which next() drains in
 * arrival order, so each asynchronous answer is checked in the order it came. Bind outcomes reach
 * a separate error listener as "ok:msg" strings.
 */
package insurance;

import com.alibaba.fastjson.JSON;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.listener.InsuranceListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InsuranceManager2Test extends ServerTestSupport {
    /**
     * Holds loaded InsuranceInfo objects and error strings together; each assertion casts by the
     * type it expects at that step.
     */
    private final List<Object> answers = new ArrayList<>();
    private final InsuranceListener listener = new InsuranceListener() {
        @Override
        public void onInsuranceLoaded(InsuranceInfo info) {
            answers.add(info);
        }

        @Override
        public void onInsuranceError(String msg) {
            // A refusal with no message becomes "unbound", which is what the first query of the
            // seeded, unbound policy yields.
            answers.add(msg == null ? "unbound" : msg);
        }
    };

    /**
     * Waits until at least one answer is queued, then removes the oldest one, so answers are
     * consumed first in, first out.
     */
    private Object next() throws InterruptedException {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void policyIsQueriedBoundAndUpdated() throws Exception {
        // The policy has no droneSn, so the manager treats it as not yet bound.
        write("insurance.json", "{\"BX1001\":{\"id\":1,\"insuranceSn\":\"BX1001\",\"status\":\"0\",\"activeCount\":\"0\",\"retainedCount\":\"2\"}}");
        InsuranceManager2 manager = new InsuranceManager2();
        manager.setQueryCallback(listener);
        manager.setInsuranceListener(listener);
        List<String> checks = new ArrayList<>();
        manager.setErrorListener((ok, msg) -> checks.add(ok + ":" + msg));

        // The lower-case number still reaches the seeded policy (an "unbound" answer, not
        // "insurance not found" as an unknown number gives below).
        manager.queryInsurance(RuntimeEnvironment.getApplication(), "bx1001");
        assertEquals("unbound", next());

        manager.bindInsurance(RuntimeEnvironment.getApplication(), "SN-A", "BX1001", "a@b.example");
        InsuranceInfo info = (InsuranceInfo) next();
        assertEquals("SN-A", info.getDroneSn());
        // A successful bind reports ok=true with an empty message to the error listener.
        assertEquals("true:", checks.get(0));

        manager.updateBoundEmail(RuntimeEnvironment.getApplication(), "SN-A", "BX1001", "new@b.example");
        assertEquals("new@b.example", ((InsuranceInfo) next()).getEmail());
        manager.updateBoundDevice(RuntimeEnvironment.getApplication(), "SN-B", "BX1001");
        assertEquals("SN-B", ((InsuranceInfo) next()).getDroneSn());

        manager.queryInsurance(RuntimeEnvironment.getApplication(), "BX1001");
        info = (InsuranceInfo) next();
        assertEquals("new@b.example", info.getEmail());
        // The rebound device is written back to the server's file, not only returned in the
        // callback.
        String kept = new String(Files.readAllBytes(new File(data, "insurance.json").toPath()));
        assertEquals("SN-B", JSON.parseObject(kept).getJSONObject("BX1001").getString("droneSn"));
        // a number typed with a stray '#' is sent whole, not cut to the policy before it
        manager.queryInsurance(RuntimeEnvironment.getApplication(), "BX1001#2");
        assertEquals("insurance not found", next());

        // a bound policy is refused before any bind request
        manager.bindInsurance(RuntimeEnvironment.getApplication(), "SN-C", "BX1001", "c@b.example");
        // The refusal reaches only the error listener, so its entry is awaited and the answer
        // queue must stay empty.
        await(() -> checks.size() == 2);
        assertFalse(checks.get(1).startsWith("true"));
        assertEquals(0, answers.size());
    }

    @Test
    public void unknownPolicyAndServerDownShowErrors() throws Exception {
        InsuranceManager2 manager = new InsuranceManager2();
        manager.setQueryCallback(listener);
        manager.queryInsurance(RuntimeEnvironment.getApplication(), "BX404");
        assertEquals("insurance not found", next());
        // With the server stopped, the same query fails with the network hint resource instead of
        // the not-found message.
        server.stop();
        manager.queryInsurance(RuntimeEnvironment.getApplication(), "BX404");
        assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.libperson.R.string.libperson_insurance_network_dialog_hint), next());
    }
}

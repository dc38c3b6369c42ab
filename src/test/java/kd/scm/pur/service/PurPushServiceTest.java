/*
 * Runs each of the four push services on request maps shaped as {"data": [{"id", "entryentity":
 * [{"entryid"}]}]}. The tests check the returned message for a mixed request, a request with no
 * data and a request where no bill converts. A final test captures standard error to check the
 * fields logged for a saved order.
 */
package kd.scm.pur.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.entity.api.ApiResult;
import kd.scm.pur.api.PurWebApiService;

class PurPushServiceTest {

    /**
     * Pairs each service with the target entity number expected in its success summary.
     */
    static Stream<Arguments> services() {
        return Stream.of(
                Arguments.of(new PurPushToPurOrderService(), "pur_order"),
                Arguments.of(new PurPushToPurReceiptService(), "pur_receipt"),
                Arguments.of(new PurPushToPurInstockService(), "pur_instock"),
                Arguments.of(new PurPushToPurReturnService(), "pur_return"));
    }

    /**
     * With no entry ids the bill gets an empty entryentity list, which the services report as a
     * failed bill.
     */
    private static Map<String, Object> bill(Object id, Object... entryIds) {
        List<Object> entries = new ArrayList<>();
        for (Object entryId : entryIds) {
            entries.add(Collections.singletonMap("entryid", entryId));
        }
        Map<String, Object> bill = new HashMap<>();
        bill.put("id", id);
        bill.put("entryentity", entries);
        return bill;
    }

    private static Map<String, Object> request(Object... bills) {
        return Collections.singletonMap("data", Arrays.asList(bills));
    }

    @ParameterizedTest
    @MethodSource("services")
    void savesConvertedBillAndReportsBillWithoutEntries(PurWebApiService service, String target) {
        // Bill 2001 has two entries and becomes one target bill, while bill 2002 has none and
        // fails; the message must list the failure first, then "\n----", then the summary for one
        // bill.
        ApiResult result = service.execute(request(bill(2001, 21, 22), bill(2002)));

        assertTrue(result.getSuccess());
        // The id is matched only as digits because its value is assigned when the bill is saved.
        assertTrue(result.getMessage().matches("id:2002生成失败。失败原因：.+。\n----成功生成1张" + target + "单据，单据id：\\d+。"),
                result.getMessage());
    }

    @ParameterizedTest
    @MethodSource("services")
    void refusesRequestWithoutData(PurWebApiService service) {
        // An empty map has no "data" key, so the check fails before any conversion.
        ApiResult result = service.execute(new HashMap<>());

        assertFalse(result.getSuccess());
        assertEquals("数据为空。", result.getMessage());
    }

    @ParameterizedTest
    @MethodSource("services")
    void reportsNoSummaryWhenNoBillConverts(PurWebApiService service) {
        ApiResult result = service.execute(request(bill(3001)));

        assertTrue(result.getSuccess());
        assertTrue(result.getMessage().startsWith("id:3001生成失败。"), result.getMessage());
        // When nothing converts, only failure lines appear, with no separator and no summary.
        assertFalse(result.getMessage().contains("----"), result.getMessage());
    }

    @Test
    void savedOrdersCarrySrctype3() {
        // Standard error is redirected so the save log can be read, and it is restored in finally
        // even if execute throws; this relies on the log reaching System.err.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            new PurPushToPurOrderService().execute(request(bill(4001, 41)));
        } finally {
            System.setErr(err);
        }
        // (?s) lets .* cross line breaks, since other log lines may come before or after the one
        // for the saved order.
        assertTrue(log.toString().matches("(?s).*saved pur_order id=\\d+ \\{.*srctype=3.*"), log.toString());
    }
}

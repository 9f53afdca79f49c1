package com.zenrimex.cyvabex.http;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.AppTestRunner;

import app.errors.ErrorCodeException;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import standin.backend.BackendServer;

/**
 * The phone-code requests as the sign-up and phone screens make them: the server's result codes
 * come back as the ErrorCodeException reasons that those screens switch on.
 */
@RunWith(AppTestRunner.class)
public class ApiResultMappingTest {

    private BackendServer server;
    private final AwsApiClientHelper api = ApiClientHelper.getInstance();

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
    }

    private static <T> TestObserver<T> await(Observable<T> request) throws InterruptedException {
        TestObserver<T> observer = request.test();
        assertTrue(observer.await(20, TimeUnit.SECONDS));
        return observer;
    }

    private static void assertReason(int reason, String message, TestObserver<?> observer) {
        observer.assertError(e -> e instanceof ErrorCodeException && ((ErrorCodeException) e).getReason() == reason
                && (message == null || message.equals(e.getMessage())));
    }

    @Test
    public void aWrongCodeIsReason2AndAnUsedOrUnsentCodeReason3() throws Exception {
        String phone = "+15550100001";
        await(api.sendSMSCode(phone, "signUp")).assertValue(true);
        String code = server.smsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertReason(2, null, await(api.verifySMSCode(phone, "signUp", wrong)));
        await(api.verifySMSCode(phone, "signUp", code)).assertValue(true);
        assertReason(3, null, await(api.verifySMSCode(phone, "signUp", code)));
    }

    @Test
    public void tooManyCodesIsReason4AndOtherFailuresKeepTheServersReasonUnder141() throws Exception {
        String phone = "+15550100002";
        for (int i = 0; i < 5; i++) {
            await(api.sendSMSCode(phone, "signUp")).assertValue(true);
        }
        assertReason(4, null, await(api.sendSMSCode(phone, "signUp")));

        assertReason(-141, "no phone", await(api.sendSMSCode("", "signUp")));
    }
}

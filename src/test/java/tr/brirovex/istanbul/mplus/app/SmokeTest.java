package tr.brirovex.istanbul.mplus.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;

public class SmokeTest extends AppTest {
    @Test
    public void startWithoutUserOpensLogin() {
        StartMain a = start(StartMain.class, new Intent());
        Intent next = next(a);
        assertEquals(LoginMain.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Builds a one-screen form in code. It has a driver-code field, a button that calls ping with no
 * parameters, and a log-in button that sends the typed code as driver_code to
 * detect_server_by_driver_code. The activity puts itself in VarApplication.context before any
 * button exists, so every call made from this screen can reach this window.
 */
package doncode.taxidriver.main;

import app.net.api.ApiMethods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs need an activity window, not the application.
        VarApplication.context = this;

        EditText driverCode = new EditText(this);
        driverCode.setHint("Код водителя");
        Button check = new Button(this);
        check.setText("Проверить связь");
        check.setOnClickListener(v -> ApiMethods.call("ping", null));
        Button login = new Button(this);
        login.setText("Войти");
        login.setOnClickListener(v -> {
            List<NameValuePair> params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("driver_code", driverCode.getText().toString()));
            ApiMethods.call("detect_server_by_driver_code", params);
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The order of addView matters: the test reaches the field, the check button and the
        // log-in button as children 0, 1 and 2.
        layout.addView(driverCode);
        layout.addView(check);
        layout.addView(login);
        setContentView(layout);
    }
}

package unnamed;

import androidx.compose.runtime.Composer;

import com.mivelor.anypaste.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The main activity's composable content: kind 0 is the main screen of its view model. */
public final class MainContent implements Function2<Composer, Integer, Unit> {
    public final MainActivity activity;

    public MainContent(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        MainUiKt.MainScreen((MainViewModel) activity.viewModelDelegate.getValue(), composer, 0);
        return Unit.INSTANCE;
    }
}

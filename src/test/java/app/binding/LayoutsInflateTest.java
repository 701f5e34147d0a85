/*
 * Inflates every layout id the generated DataBinderMapperImpl lists, in a PttActivity, through
 * DataBindingUtil. It then checks that the binding is tagged on its root and that each non-static
 * View or nested binding field declared below ViewDataBinding is non-null unless ABSENT excuses
 * it. It also checks that executing pending bindings leaves none. The total must be 79, and
 * switching resource qualifiers to landscape and to a small low-density portrait screen must pick
 * other variants, told apart by the binding class name returned.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.databinding.ViewDataBinding;

import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.lib.DataBinderMapperImpl;
import com.syscom.eptt.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every layout the app's binder mapper names inflates through DataBindingUtil into its binding, and
 * the binding finds each view it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

  /** Views a binding passes as null because its layout variant lacks them. */
  private static final Map<String, Set<String>> ABSENT = new HashMap<>();

  static {
    // Keyed by the binding class's simple name, as inflateAndCheck looks it up; the values are
    // field names.
    ABSENT.put("ActivationBinding", new HashSet<>(Arrays.asList("badgeImage")));
    ABSENT.put("ProvisionBinding", new HashSet<>(Arrays.asList(
        "fab", "rootCoordinator", "avatarImage", "captionText", "buttonRow")));
    ABSENT.put("DrawerBasicBinding", new HashSet<>(Arrays.asList(
        "divider", "rightFragmentContainer", "viewLayout")));
  }

  @Before
  public void setUp() {
    stubs.host.AndroidKeyStoreProvider.install();
    // Runs AsyncTask work inline on the caller, so nothing is still queued when a binding is
    // checked.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void everyMappedLayoutInflatesAndBindsItsViews() throws Exception {
    FragmentActivity activity = newActivity();
    List<String> bound = new ArrayList<>();
    for (int i = 0; i < DataBinderMapperImpl.layoutIds.size(); i++) {
      bound.add(inflateAndCheck(activity, DataBinderMapperImpl.layoutIds.keyAt(i)));
    }
    // Adding a layout to the mapper or removing one changes this count and fails the test until it
    // is updated.
    assertEquals(79, bound.size());
    // the other configurations pick their own variant of the same layout
    RuntimeEnvironment.setQualifiers("+land");
    assertEquals("DrawerFullBinding", inflateAndCheck(newActivity(), R.layout.tab_frag));
    RuntimeEnvironment.setQualifiers("small-port-ldpi");
    assertEquals("ProvisionBinding", inflateAndCheck(newActivity(), R.layout.activation_frag));
  }

  /** Layouts holding a FragmentContainerView need a FragmentActivity's inflater, ESChatWidget its PttActivity. */
  private static FragmentActivity newActivity() {
    return Robolectric.buildActivity(PttActivity.class).setup().get();
  }

  private static String inflateAndCheck(FragmentActivity activity, int layoutId) throws Exception {
    String name = activity.getResources().getResourceEntryName(layoutId);
    // With no parent and attachToParent false, the root comes back standalone.
    ViewDataBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), layoutId, null, false);
    assertNotNull(name, binding);
    // The same instance must come back from the root, showing the binding tagged its root view.
    assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
    String cls = binding.getClass().getSimpleName();
    Set<String> absent = ABSENT.getOrDefault(cls, new HashSet<>());
    // Walks from the concrete binding class up to, but not into, ViewDataBinding, so fields
    // declared in generated superclasses are checked too.
    for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        boolean held = View.class.isAssignableFrom(f.getType())
            || ViewDataBinding.class.isAssignableFrom(f.getType());
        if (held && !Modifier.isStatic(f.getModifiers()) && !absent.contains(f.getName())) {
          // The message names layout, class and field, so a failure shows which view went unbound.
          assertNotNull(name + ": " + cls + "." + f.getName(), f.get(binding));
        }
      }
    }
    binding.executePendingBindings();
    assertFalse(name, binding.hasPendingBindings());
    return cls;
  }
}

/*
 * Swing panel for editing ProfilerSettings. applySettings copies a settings object into the
 * controls, and collectSettings builds a new one from them. The panel lays out a CPU Profiling
 * tab, a bitness tab only when IdeSettings.shouldAskForBitness() is true, and an Advanced tab with
 * the extra options field and the UI launch box; each tab carries a disabled version label in its
 * corner. Both transfer methods use the same platform check, so the bitness buttons are used only
 * when they were created.
 */
package com.alvero.ide2;

import com.alvero.flags.ProfilingFlags;
import com.alvero.ide.IdeSettings;
import com.alvero.layout.Anchor;
import com.alvero.layout.Fill;
import com.alvero.layout.GridBagConstraint;
import com.alvero.process.Bitness;
import com.alvero.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class ProfilerSettingsPanel extends JPanel {
  /**
   * The left inset of 10 places the mode and bitness radio buttons under their heading.
   */
  private static final Insets panelInsets = new Insets(1, 10, 0, 5);

  private JCheckBox cpuProfilingBox;
  private JRadioButton samplingButton;
  private JRadioButton asyncSamplingButton;
  private JRadioButton tracingButton;
  private JRadioButton callCountingButton;
  /**
   * These three stay null when the bitness tab is not shown.
   */
  private JRadioButton autoBitnessButton;
  private JRadioButton bitness32Button;
  private JRadioButton bitness64Button;
  /**
   * Final fields, assigned in the constructor's Advanced-tab block.
   */
  private final JCheckBox launchUiBox;

  private final JTextField extraOptionsField;

  public ProfilerSettingsPanel() {
    super(new BorderLayout());

    JTabbedPane tabs = new JTabbedPane();
    add(tabs, BorderLayout.CENTER);

    addTab(tabs, "CPU Profiling", createCpuPanel());

    if (IdeSettings.shouldAskForBitness()) {
      addTab(tabs, UiStrings.BITNESS_TITLE, createBitnessPanel());
    }

    {
      JPanel tab = new JPanel(new GridBagLayout());
      tab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      addTab(tabs, "Advanced", tab);

      JPanel pane = new JPanel(new GridBagLayout());
      pane.add(
          new JLabel(UiStrings.OTHER_OPTIONS_LABEL),
          new GridBagConstraint(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 0))
      );
      extraOptionsField = new JTextField();
      pane.add(
          extraOptionsField,
          new GridBagConstraint(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(3, 0, 0, 0))
      );
      // Options sit in row 5, the launch box in row 6 and the filler in row 20, so the filler ends
      // up below both.
      tab.add(pane, new GridBagConstraint(0, 5, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
      addFiller(tab);

      launchUiBox = createCheckBox(UiStrings.AUTO_LAUNCH_LABEL);
      tab.add(launchUiBox, new GridBagConstraint(0, 6, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(10, 0, 0, 0)));
    }
  }

  /**
   * Wraps a tab in a cell that it shares with the version label.
   */
  private void addTab(JTabbedPane tabs, String name, JComponent tab) {
    JPanel p = new JPanel(new GridBagLayout());
    p.add(tab, new GridBagConstraint(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    JLabel version = new JLabel("Acme Java Profiler 2019.8-b142 ");
    version.setEnabled(false);
    // The tab was added first and so is drawn above the label; making it non-opaque keeps the
    // label visible.
    tab.setOpaque(false);
    version.setOpaque(false);
    // Same cell as the tab; the SOUTHEAST anchor puts the label at the bottom-right corner.
    p.add(version, new GridBagConstraint(0, 0, 1, 1, 1.0, 1.0, Anchor.SOUTHEAST, Fill.NONE));

    tabs.addTab(name, p);
  }

  /**
   * An empty label in row 20 with vertical weight 1 takes the spare height, which keeps the rows
   * above it at the top.
   */
  private void addFiller(JPanel tab) {
    tab.add(new JLabel(), new GridBagConstraint(0, 20, 1, 1, 0.0, 1.0, Anchor.CENTER, Fill.NONE));
  }

  private JPanel createCpuPanel() {
    JPanel cpuPanel = new JPanel(new GridBagLayout());

    cpuProfilingBox = createCheckBox(UiStrings.STARTUP_CPU_LABEL);
    cpuPanel.add(
        cpuProfilingBox,
        new GridBagConstraint(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(5, 0, 0, 10))
    );

    samplingButton = createRadioButton(UiStrings.SAMPLING_LABEL);
    // The mode buttons use the odd rows 1, 3, 5 and 7.
    cpuPanel.add(samplingButton, new GridBagConstraint(0, 1, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    asyncSamplingButton = createRadioButton(UiStrings.ASYNC_SAMPLING_LABEL);
    cpuPanel.add(asyncSamplingButton, new GridBagConstraint(0, 3, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    tracingButton = createRadioButton(UiStrings.TRACING_LABEL);
    cpuPanel.add(tracingButton, new GridBagConstraint(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    callCountingButton = createRadioButton(UiStrings.CALL_COUNTING_LABEL);
    cpuPanel.add(callCountingButton, new GridBagConstraint(0, 7, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    // Grouping makes the four modes mutually exclusive.
    ButtonGroup bg = new ButtonGroup();
    bg.add(samplingButton);
    bg.add(asyncSamplingButton);
    bg.add(tracingButton);
    bg.add(callCountingButton);

    // One forwarder bound to this panel receives action events from the box and from all four mode
    // buttons.
    ActionForwarder af = new ActionForwarder(this);
    cpuProfilingBox.addActionListener(af);
    samplingButton.addActionListener(af);
    asyncSamplingButton.addActionListener(af);
    tracingButton.addActionListener(af);
    callCountingButton.addActionListener(af);

    // Vertical weight 1 gives this label the spare height.
    cpuPanel.add(new JLabel(), new GridBagConstraint(0, 7, 1, 1, 0.0, 1.0, Anchor.NORTHWEST, Fill.NONE));
    return cpuPanel;
  }

  private JComponent createBitnessPanel() {
    JPanel bitnessPanel = new JPanel(new GridBagLayout());

    bitnessPanel.add(
        new JLabel(UiStrings.AGENT_LIBRARY_ERROR_HINT),
        new GridBagConstraint(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(5, 5, 5, 10))
    );

    autoBitnessButton = createRadioButton(UiStrings.DETECT_AUTOMATICALLY_LABEL);
    bitnessPanel.add(autoBitnessButton, new GridBagConstraint(0, 1, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    bitness32Button = createRadioButton(UiStrings.BITNESS_32_DESCRIPTION);
    bitnessPanel.add(bitness32Button, new GridBagConstraint(0, 2, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    bitness64Button = createRadioButton(UiStrings.BITNESS_64_DESCRIPTION);
    bitnessPanel.add(bitness64Button, new GridBagConstraint(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, panelInsets));

    ButtonGroup bg = new ButtonGroup();
    bg.add(autoBitnessButton);
    bg.add(bitness32Button);
    bg.add(bitness64Button);

    addFiller(bitnessPanel);

    return bitnessPanel;
  }

  /**
   * The mode buttons follow the CPU box's checked state, and their selection is kept while they
   * are disabled.
   */
  final void updateCpuOptionsEnabled() {
    final boolean enabled = cpuProfilingBox.isSelected();
    samplingButton.setEnabled(enabled);
    asyncSamplingButton.setEnabled(enabled);
    tracingButton.setEnabled(enabled);
    callCountingButton.setEnabled(enabled);
  }

  public void applySettings(ProfilerSettings settings) {
    cpuProfilingBox.setSelected(settings.isCpuProfilingEnabled());

    // Order matters: async sampling is stored as the sampling mode plus asyncSamplingBit, so it is
    // tested before the sampling fallback. That fallback also applies when CPU profiling is off,
    // so one mode is always selected.
    if (settings.isTracing()) {
      tracingButton.setSelected(true);
    } else if (settings.isCallCounting()) {
      callCountingButton.setSelected(true);
    } else if (settings.isAsyncSampling()) {
      asyncSamplingButton.setSelected(true);
    } else {
      samplingButton.setSelected(true);
    }

    // Same guard as in the constructor, since the bitness buttons exist only then.
    if (IdeSettings.shouldAskForBitness()) {
      switch (settings.bitness) {
        case UNKNOWN:
          autoBitnessButton.setSelected(true);
          break;
        case _32:
          bitness32Button.setSelected(true);
          break;
        case _64:
          bitness64Button.setSelected(true);
          break;
        // Any Bitness constant other than the three handled above ends here.
        default:
          throw new RuntimeException();
      }
    }

    launchUiBox.setSelected(settings.launchUi);

    extraOptionsField.setText(settings.getAdditionalOptions());

    // setSelected does not fire action events, so the enabled state is synchronised here
    // explicitly.
    updateCpuOptionsEnabled();
  }

  public ProfilerSettings collectSettings() {
    // Starts from defaults, so fields not set below keep their default values.
    ProfilerSettings settings = new ProfilerSettings();

    // Stays 0 when the CPU box is unchecked or no mode button is selected.
    settings.startupMode = 0;
    if (cpuProfilingBox.isSelected()) {
      if (tracingButton.isSelected()) {
        settings.startupMode = ProfilingFlags.cpuTracingMode;
      } else if (callCountingButton.isSelected()) {
        settings.startupMode = ProfilingFlags.cpuCallCountingMode;
      } else if (samplingButton.isSelected()) {
        settings.startupMode = ProfilingFlags.cpuSamplingMode;
      } else if (asyncSamplingButton.isSelected()) {
        // Async sampling is encoded as the sampling mode with asyncSamplingBit added.
        settings.startupMode = ProfilingFlags.cpuSamplingMode | ProfilingFlags.asyncSamplingBit;
      }
    }

    // Without the bitness tab, bitness keeps the default UNKNOWN.
    if (IdeSettings.shouldAskForBitness()) {
      if (autoBitnessButton.isSelected()) {
        settings.bitness = Bitness.UNKNOWN;
      } else if (bitness32Button.isSelected()) {
        settings.bitness = Bitness._32;
      } else if (bitness64Button.isSelected()) {
        settings.bitness = Bitness._64;
      } else {
        // With no bitness button selected, the default UNKNOWN is kept.
        Utils.doNothing();
      }
    }

    settings.launchUi = launchUiBox.isSelected();

    // Stored through the setter, which trims each comma-separated piece.
    settings.setAdditionalOptions(extraOptionsField.getText());

    return settings;
  }

  private static JRadioButton createRadioButton(String label) {
    if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    JRadioButton b = new JRadioButton(label);
    // Not focusable, and transparent so the tab background shows through.
    b.setFocusable(false);
    b.setOpaque(false);

    if (b == null) throw new IllegalStateException("Method must not return null");
    return b;
  }

  public static JCheckBox createCheckBox(String label) {
    if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    JCheckBox b = new JCheckBox(label);
    b.setFocusable(false);
    b.setOpaque(false);

    if (b == null) throw new IllegalStateException("Method must not return null");
    return b;
  }

  public static Window getParentWindow() {
    // Prefers the focused component's window. If the component is missing or hidden, falls back to
    // its JFrame ancestor and then to JOptionPane's root frame.
    Component parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (parent == null || !parent.isShowing()) {
      if (parent != null) parent = SwingUtilities.getAncestorOfClass(JFrame.class, parent);
      if (parent == null) parent = JOptionPane.getRootFrame();
    }
    // A component that is itself a Window is used directly; otherwise its window ancestor is
    // looked up.
    Window w = (parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    if (w == null) throw new IllegalStateException("Method must not return null");
    return w;
  }
}

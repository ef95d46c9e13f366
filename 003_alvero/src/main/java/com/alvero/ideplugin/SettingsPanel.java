/*
 * A Swing panel for editing ProfilerSettings in tabs: CPU profiling mode, an optional bitness tab,
 * and an Advanced tab with free-form options and the UI auto-launch checkbox. setSettings copies a
 * settings object into the controls, and getSettings builds a new one from them. The CPU mode
 * radio buttons are enabled only while the CPU checkbox is ticked. The bitness radios exist only
 * when IdeSettings.isBitnessChoiceNeeded() is true, and both conversion methods check that call
 * before touching them, so it must give the same answer for the whole life of the panel. Static
 * helpers create non-focusable checkboxes and find the window that has keyboard focus.
 */
package com.alvero.ideplugin;

import com.alvero.process.Bitness;
import com.alvero.util.Utils;
import com.alvero.ideconfig.IdeSettings;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridFill;
import com.alvero.protocol.ProfilingFlags;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

import org.jetbrains.annotations.NotNull;

public final class SettingsPanel extends JPanel {
    /**
     * Shared insets for the option rows: 1 top, 10 left, 0 bottom, 5 right.
     */
    private static final Insets defaultInsets = new Insets(1, 10, 0, 5);

    /**
     * The constructor assigns these Advanced-tab controls directly. The CPU and bitness fields
     * below are assigned by the panel builders it calls.
     */
    private final JCheckBox autoLaunchCheckBox;
    private final JTextField startupOptionsField;

    // CPU profiling tab

    private JCheckBox cpuProfilingCheckBox;
    private JRadioButton samplingRadio;
    private JRadioButton asyncSamplingRadio;
    private JRadioButton tracingRadio;
    private JRadioButton callCountingRadio;

    // Bitness tab
    private JRadioButton detectBitnessRadio;
    /**
     * The bitness radios stay null when the bitness tab is not built, so any code using them must
     * first check IdeSettings.isBitnessChoiceNeeded().
     */
    private JRadioButton radio32Bit;
    private JRadioButton radio64Bit;

    public SettingsPanel() {
        super(new BorderLayout());

        final JTabbedPane tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        // createCpuPanel also assigns the CPU fields, so it has to run here, before setSettings or
        // getSettings can use them.
        addTab(tabbedPane, "CPU Profiling", createCpuPanel());
        // setSettings and getSettings guard on the same check. Without this tab the bitness radio
        // fields remain null.
        if (IdeSettings.isBitnessChoiceNeeded()) {
            addTab(tabbedPane, UiStrings.BITNESS_TITLE_CAPS, createBitnessPanel());
        }

        final JPanel advancedPanel = new JPanel(new GridBagLayout());
        // An empty border of 10 pixels on each side.
        advancedPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addTab(tabbedPane, "Advanced", advancedPanel);

        final JPanel startupOptionsPanel = new JPanel(new GridBagLayout());
        startupOptionsPanel.add(
                new JLabel(UiStrings.OTHER_OPTIONS_LABEL),
                new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, GridFill.NONE, new Insets(0, 0, 0, 0))
        );
        startupOptionsField = new JTextField();
        startupOptionsPanel.add(
                startupOptionsField, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, GridFill.HORIZONTAL, new Insets(3, 0, 0, 0))
        );
        advancedPanel.add(
                startupOptionsPanel, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.CENTER, GridFill.BOTH, new Insets(0, 0, 0, 0))
        );

        addSpacer(advancedPanel);

        // Made through createCheckBox like the CPU checkbox, so it is non-focusable and non-opaque
        // too.
        autoLaunchCheckBox = createCheckBox(UiStrings.AUTO_LAUNCH_TITLE);
        advancedPanel.add(autoLaunchCheckBox, new GridConstraints(0, 6, 1, 1, 0.0, 0.0, Anchor.CENTER, GridFill.BOTH, new Insets(10, 0, 0, 0)));
    }

    /**
     * The content and a disabled label go into one container, with the label anchored to the
     * south-east corner. Both are set non-opaque so the tab background shows through.
     */
    private void addTab(JTabbedPane tabbedPane, String title, JComponent panel) {
        final JPanel containerPanel = new JPanel(new GridBagLayout());
        containerPanel.add(panel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, GridFill.BOTH));
        final JLabel statusLabel = new JLabel("Zorvex Java Profiler 2020.7-b376 ");
        statusLabel.setEnabled(false);
        panel.setOpaque(false);
        statusLabel.setOpaque(false);
        containerPanel.add(statusLabel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.SOUTHEAST, GridFill.NONE));
        tabbedPane.addTab(title, containerPanel);
    }

    private void addSpacer(JPanel panel) {
        panel.add(new JLabel(), new GridConstraints(0, 20, 1, 1, 0.0, 1.0, Anchor.CENTER, GridFill.NONE));
    }

    private JPanel createCpuPanel() {
        final JPanel result = new JPanel(new GridBagLayout());

        // setSettings, getSettings and updateCpuOptionsEnabled all read this field.
        cpuProfilingCheckBox = createCheckBox(UiStrings.CPU_STARTUP_TITLE);
        result.add(cpuProfilingCheckBox, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, new Insets(5, 0, 0, 10)));

        samplingRadio = createRadioButton(UiStrings.SAMPLING_LABEL);
        result.add(samplingRadio, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        asyncSamplingRadio = createRadioButton(UiStrings.ASYNC_SAMPLING_LABEL);
        result.add(asyncSamplingRadio, new GridConstraints(0, 3, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        tracingRadio = createRadioButton(UiStrings.TRACING_LABEL);
        result.add(tracingRadio, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        callCountingRadio = createRadioButton(UiStrings.CALL_COUNTING_LABEL);
        result.add(callCountingRadio, new GridConstraints(0, 7, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        // The group keeps the four modes mutually exclusive. No mode is selected until setSettings
        // picks one.
        final ButtonGroup group = new ButtonGroup();
        group.add(samplingRadio);
        group.add(asyncSamplingRadio);
        group.add(tracingRadio);
        group.add(callCountingRadio);

        // One shared listener recomputes the enabled state on each click of the checkbox or of any
        // mode radio.
        final ActionListener updateEnabledListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { updateCpuOptionsEnabled(); }
        };
        cpuProfilingCheckBox.addActionListener(updateEnabledListener);
        samplingRadio.addActionListener(updateEnabledListener);
        asyncSamplingRadio.addActionListener(updateEnabledListener);
        tracingRadio.addActionListener(updateEnabledListener);
        callCountingRadio.addActionListener(updateEnabledListener);

        result.add(new JLabel(), new GridConstraints(0, 7, 1, 1, 0.0, 1.0, Anchor.NORTHWEST, GridFill.NONE));
        return result;
    }

    private JComponent createBitnessPanel() {
        final JPanel result = new JPanel(new GridBagLayout());
        result.add(
                new JLabel(UiStrings.AGENT_LIBRARY_ERROR_HINT),
                new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, new Insets(5, 5, 5, 10))
        );

        // Selecting this radio maps back to Bitness.UNKNOWN in getSettings.
        detectBitnessRadio = createRadioButton(UiStrings.DETECT_AUTOMATICALLY);
        result.add(detectBitnessRadio, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        radio32Bit = createRadioButton(UiStrings.BITNESS_32_DESCRIPTION);
        result.add(radio32Bit, new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        radio64Bit = createRadioButton(UiStrings.BITNESS_64_DESCRIPTION);
        result.add(radio64Bit, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, GridFill.NONE, defaultInsets));

        // Mutually exclusive like the CPU modes. Nothing is selected until setSettings runs.
        final ButtonGroup group = new ButtonGroup();
        group.add(detectBitnessRadio);
        group.add(radio32Bit);
        group.add(radio64Bit);

        addSpacer(result);
        return result;
    }

    /**
     * When CPU profiling is off, the mode radios are disabled, not cleared, so the chosen mode
     * shows again when the box is ticked.
     */
    private void updateCpuOptionsEnabled() {
        final boolean enabled = cpuProfilingCheckBox.isSelected();
        samplingRadio.setEnabled(enabled);
        asyncSamplingRadio.setEnabled(enabled);
        tracingRadio.setEnabled(enabled);
        callCountingRadio.setEnabled(enabled);
    }

    public void setSettings(ProfilerSettings settings) {
        cpuProfilingCheckBox.setSelected(settings.isCpuProfiling());
        // Modes are tested in priority order: tracing, call counting, async sampling. Plain
        // sampling is the fallback, so flags with no recognized mode, including 0, select the
        // sampling radio.
        if (settings.isTracing()) {
            tracingRadio.setSelected(true);
        }
        else if (settings.isCallCounting()) {
            callCountingRadio.setSelected(true);
        }
        else if (settings.isAsyncSampling()) {
            asyncSamplingRadio.setSelected(true);
        }
        else {
            samplingRadio.setSelected(true);
        }

        // Skipped when the bitness tab was not built, because its radios are null.
        if (IdeSettings.isBitnessChoiceNeeded()) {
            switch (settings.bitness) {
                case UNKNOWN:
                    detectBitnessRadio.setSelected(true);
                    break;
                case _32:
                    radio32Bit.setSelected(true);
                    break;
                case _64:
                    radio64Bit.setSelected(true);
                    break;
                default:
                    // Rejects any Bitness value other than the three handled above.
                    throw new RuntimeException();
            }
        }

        autoLaunchCheckBox.setSelected(settings.launchUi);
        startupOptionsField.setText(settings.getAdditionalOptions());
        // Needed because setSelected fires no action events, so the enabled state would otherwise
        // not match the new checkbox value.
        updateCpuOptionsEnabled();
    }

    public ProfilerSettings getSettings() {
        // Starting from defaults means that, when the bitness tab is absent, bitness keeps the
        // default UNKNOWN.
        final ProfilerSettings result = new ProfilerSettings();

        // Starts from 0 so that an unchecked CPU box saves with no CPU flags instead of the
        // default sampling flags.
        result.startupFlags = 0L;

        // startup flag values of the CPU profiling modes
        if (cpuProfilingCheckBox.isSelected()) {
            // If no radio is selected, the flags stay 0 even when the box is ticked.
            if (tracingRadio.isSelected()) {
                // Each mode maps to one fixed flag value. isTracing, isCallCounting and
                // isAsyncSampling must read these values back for a save-and-load round trip to
                // keep the same mode.
                result.startupFlags = ProfilingFlags.CPU_TRACING_MODE;
            }
            else if (callCountingRadio.isSelected()) {
                result.startupFlags = ProfilingFlags.CPU_CALL_COUNTING_MODE;
            }
            else if (samplingRadio.isSelected()) {
                result.startupFlags = ProfilingFlags.CPU_SAMPLING_MODE;
            }
            else if (asyncSamplingRadio.isSelected()) {
                // Async sampling sets both the sampling flag and the async bit.
                result.startupFlags = ProfilingFlags.CPU_SAMPLING_MODE | ProfilingFlags.MODE_ASYNC_SAMPLING;
            }
        }

        if (IdeSettings.isBitnessChoiceNeeded()) {
            if (detectBitnessRadio.isSelected()) {
                result.bitness = Bitness.UNKNOWN;
            }
            else if (radio32Bit.isSelected()) {
                result.bitness = Bitness._32;
            }
            else if (radio64Bit.isSelected()) {
                result.bitness = Bitness._64;
            }
            else {
                Utils.unreachable();
            }
        }

        result.launchUi = autoLaunchCheckBox.isSelected();
        // The text passes through setAdditionalOptions, so spaces around commas are trimmed before
        // the value is saved.
        result.setAdditionalOptions(startupOptionsField.getText());
        return result;
    }

    @NotNull
    private static JRadioButton createRadioButton(@NotNull final String text) {
        final JRadioButton radio = new JRadioButton(text);
        // Non-focusable, so clicking the control does not move keyboard focus away from the
        // current component.
        radio.setFocusable(false);
        radio.setOpaque(false);
        return radio;
    }

    @NotNull
    public static JCheckBox createCheckBox(@NotNull final String text) {
        final JCheckBox checkBox = new JCheckBox(text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    @NotNull
    public static Window findFocusedWindow() {
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        Component c = focusManager.getFocusOwner();

        // For example, a focus owner that is hidden and has no JFrame ancestor ends up as the root
        // frame.
        if (c == null || !c.isShowing()) {
            if (c != null) {
                c = SwingUtilities.getAncestorOfClass(JFrame.class, c);
            }

            if (c == null) {
                c = JOptionPane.getRootFrame();
            }
        }

        // A component that is itself a Window is returned as is; otherwise its window ancestor is
        // returned.
        return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
    }
}

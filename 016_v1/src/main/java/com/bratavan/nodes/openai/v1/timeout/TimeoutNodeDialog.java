/*
 * Builds a KNIME node dialog with one "Options" tab holding three integer spinners for the
 * connect, read and write timeouts in seconds. Each spinner is limited to the range 0 to
 * Integer.MAX_VALUE and starts at the matching TimeoutNodeSettings default. loadSettingsFrom reads
 * stored values into the shared nodeSettings object and pushes them into the spinners.
 * saveSettingsTo copies the spinner values back into that object and writes it out. The spinner
 * fields are created only in createOptionsPanel, called from the constructor, so both callbacks
 * depend on the panel having been built first.
 */
package com.bratavan.nodes.openai.v1.timeout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class TimeoutNodeDialog extends NodeDialogPane {

    /**
     * One settings instance is reused for every load and save, acting only as a go-between for the
     * spinners and the node's stored settings.
     */
    private final TimeoutNodeSettings nodeSettings = new TimeoutNodeSettings();
    private JSpinner connectTimeout;
    private JSpinner readTimeout;
    private JSpinner writeTimeout;

    TimeoutNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused across rows: each row resets gridx to 0 and
        // advances gridy, placing label, spinner and the "Seconds" unit label in columns 0, 1 and
        // 2.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new JLabel("Connect Timeout:"), c);
        c.gridx++;
        // Minimum 0, step 1, so the spinner starts at the default of 60 and cannot be spun below
        // 0.
        connectTimeout = new JSpinner(new SpinnerNumberModel(TimeoutNodeSettings.CONNECT_TIMEOUT_DEFAULT_VALUE, 0, Integer.MAX_VALUE, 1));
        setColumns(connectTimeout);
        panel.add(connectTimeout, c);
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);

        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new JLabel("Read Timeout:"), c);
        c.gridx++;
        readTimeout = new JSpinner(new SpinnerNumberModel(TimeoutNodeSettings.READ_TIMEOUT_DEFAULT_VALUE, 0, Integer.MAX_VALUE, 1));
        setColumns(readTimeout);
        panel.add(readTimeout, c);
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);

        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new JLabel("Write Timeout:"), c);
        c.gridx++;
        writeTimeout = new JSpinner(new SpinnerNumberModel(TimeoutNodeSettings.WRITE_TIMEOUT_DEFAULT_VALUE, 0, Integer.MAX_VALUE, 1));
        setColumns(writeTimeout);
        panel.add(writeTimeout, c);
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);

        return panel;
    }

    /**
     * The cast holds because a spinner with a SpinnerNumberModel gets a JSpinner.NumberEditor, a
     * subclass of DefaultEditor; 10 columns widens the text field so large values stay visible.
     */
    private static void setColumns(JSpinner spinner) {
        Component editor = spinner.getEditor();
        JFormattedTextField textField = ((JSpinner.DefaultEditor) editor).getTextField();
        textField.setColumns(10);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // A null value makes the dialog refuse to save by raising InvalidSettingsException, before
        // any field of nodeSettings is changed.
        if (connectTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for connect timeout is required.");
        }
        if (readTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for read timeout is required.");
        }
        if (writeTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for write timeout is required.");
        }
        // getValue returns Object, so the value is cast to Number and narrowed with intValue
        // before being stored.
        nodeSettings.connectTimeout(((Number) connectTimeout.getValue()).intValue());
        nodeSettings.readTimeout(((Number) readTimeout.getValue()).intValue());
        nodeSettings.writeTimeout(((Number) writeTimeout.getValue()).intValue());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys absent from the stored settings fall back to the defaults, so such a node opens
        // with 60 in every spinner.
        nodeSettings.loadSettingsFrom(settings);
        connectTimeout.setValue(nodeSettings.connectTimeout());
        readTimeout.setValue(nodeSettings.readTimeout());
        writeTimeout.setValue(nodeSettings.writeTimeout());
    }
}

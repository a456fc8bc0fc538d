/*
 * Swing dialog with three number spinners for the connect, read and write timeouts in seconds. It
 * reads and writes values through a TimeoutNodeSettings, so it uses the same keys and defaults as
 * TimeoutNodeModel. On load the spinners show the stored values, or 10 where a key is missing. On
 * save the spinner values are copied into the settings object, which then writes them out.
 */
package com.bratavan.nodes.spoonacular.timeout;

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
     * Used as a go-between only; the spinners are the actual state while the dialog is open.
     */
    private final TimeoutNodeSettings nodeSettings;
    private JSpinner connectTimeout;
    private JSpinner readTimeout;
    private JSpinner writeTimeout;

    TimeoutNodeDialog() {
        nodeSettings = new TimeoutNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * A three-row grid. Column 0 holds the label, column 1 the spinner and column 2 the "Seconds"
     * unit. Each row reuses the same constraints object, so gridx and gridy are reset or advanced
     * by hand.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        // This anchor stays set for the spinner and unit cells in the row as well, since the
        // constraints object is shared.
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Connect Timeout:"), c);
        c.gridx++;
        // Range runs from 0 to Integer.MAX_VALUE in steps of 1 and starts at the default of 10.
        // Negative timeouts cannot be entered.
        connectTimeout = new JSpinner(new SpinnerNumberModel(TimeoutNodeSettings.CONNECT_TIMEOUT_DEFAULT_VALUE, 0, Integer.MAX_VALUE, 1));
        setColumns(connectTimeout);
        panel.add(connectTimeout, c);
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);
        // Moves to the next row; the next block resets gridx to 0.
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
     * The cast works because a spinner with a SpinnerNumberModel uses a DefaultEditor subclass.
     * Ten columns gives each spinner a fixed width.
     */
    private static void setColumns(final JSpinner spinner) {
        final Component editor = spinner.getEditor();
        final JFormattedTextField textField = ((JSpinner.DefaultEditor) editor).getTextField();
        textField.setColumns(10);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        if (connectTimeout.getValue() == null)
            throw new InvalidSettingsException("Value for connect timeout is required.");
        if (readTimeout.getValue() == null)
            throw new InvalidSettingsException("Value for read timeout is required.");
        if (writeTimeout.getValue() == null)
            throw new InvalidSettingsException("Value for write timeout is required.");
        nodeSettings.connectTimeout(((Number) connectTimeout.getValue()).intValue());
        nodeSettings.readTimeout(((Number) readTimeout.getValue()).intValue());
        nodeSettings.writeTimeout(((Number) writeTimeout.getValue()).intValue());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        connectTimeout.setValue(nodeSettings.connectTimeout());
        readTimeout.setValue(nodeSettings.readTimeout());
        writeTimeout.setValue(nodeSettings.writeTimeout());
    }
}

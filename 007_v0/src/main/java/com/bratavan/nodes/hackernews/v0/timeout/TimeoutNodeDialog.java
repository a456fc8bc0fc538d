/*
 * Builds a KNIME node dialog with three spinners for connect, read and write timeouts in seconds,
 * laid out in rows of caption, spinner and unit label. Loading reads the stored values into a
 * private TimeoutNodeSettings object and then pushes them into the spinners. Saving checks that
 * every spinner has a value and only then copies all three as ints into that object and writes it
 * out, so a failed check leaves the object unchanged.
 */
package com.bratavan.nodes.hackernews.v0.timeout;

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
    
    private final TimeoutNodeSettings nodeSettings = new TimeoutNodeSettings();
    
    private JSpinner connectTimeout;
    private JSpinner readTimeout;
    private JSpinner writeTimeout;
    
    TimeoutNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Connect Timeout:"), c);
        
        c.gridx++;
        // The model starts at 10 and cannot go below 0 or above Integer.MAX_VALUE, stepping by 1.
        // The same bounds are used for all three timeouts.
        connectTimeout = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 1));
        setColumns(connectTimeout);
        panel.add(connectTimeout, c);
        
        c.gridx++;
        // The unit label sits in the third column, after the spinner.
        panel.add(new JLabel("Seconds"), c);
        
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Read Timeout:"), c);
        
        c.gridx++;
        readTimeout = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 1));
        setColumns(readTimeout);
        panel.add(readTimeout, c);
        
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);
        
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Write Timeout:"), c);
        
        c.gridx++;
        writeTimeout = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 1));
        setColumns(writeTimeout);
        panel.add(writeTimeout, c);
        
        c.gridx++;
        panel.add(new JLabel("Seconds"), c);
        
        return panel;
    }
    
    /**
     * Widens a spinner's text field to 10 columns so large values stay visible. The cast works
     * because a JSpinner built on a SpinnerNumberModel gets a NumberEditor, which is a
     * DefaultEditor.
     */
    private static void setColumns(final JSpinner spinner) {
        final Component editor = spinner.getEditor();
        final JFormattedTextField textField =
            ((JSpinner.DefaultEditor)editor).getTextField();
        textField.setColumns(10);
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) 
            throws InvalidSettingsException {
        
        // All three null checks run before any setter. A missing value aborts the save with a
        // message that names the field, and no field is half-applied.
        if (connectTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for connect timeout is required.");
        }
        if (readTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for read timeout is required.");
        }
        if (writeTimeout.getValue() == null) {
            throw new InvalidSettingsException("Value for write timeout is required.");
        }
        
        // The spinner values are Numbers whose bounds fit in an int, so intValue keeps them as
        // they are; for example, 10 is saved as 10 seconds.
        nodeSettings.connectTimeout(((Number)connectTimeout.getValue()).intValue());
        nodeSettings.readTimeout(((Number)readTimeout.getValue()).intValue());
        nodeSettings.writeTimeout(((Number)writeTimeout.getValue()).intValue());
        
        nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, 
            final PortObjectSpec[] specs) throws NotConfigurableException {
        
        // The settings object is filled first because the spinners take their values from its
        // getters.
        nodeSettings.loadSettingsFrom(settings);

        connectTimeout.setValue(nodeSettings.connectTimeout());
        readTimeout.setValue(nodeSettings.readTimeout());
        writeTimeout.setValue(nodeSettings.writeTimeout());
    }
}

/*
 * Builds a one-tab dialog with three spinners for the connect, read and write timeouts in seconds,
 * and syncs them with a shared TimeoutNodeSettings instance. Loading copies the stored settings
 * into that instance and then into the spinners. Saving checks that each spinner holds a value,
 * copies the values into the instance as ints, and writes the instance out.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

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

  private final TimeoutNodeSettings nodeSettings;

  private JSpinner connectTimeout;

  private JSpinner readTimeout;

  private JSpinner writeTimeout;

  TimeoutNodeDialog() {
    nodeSettings = new TimeoutNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  /**
   * Each row holds a right-aligned label, a spinner and a Seconds label in columns 0 to 2. One
   * constraints object is reused throughout, so gridx is reset to 0 and gridy advanced before each
   * new row.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Connect Timeout:"), c);
    c.gridx++;
    // Each spinner starts at the settings default of 10 and steps by 1. Its model is bounded from
    // 0 to Integer.MAX_VALUE.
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
   * A spinner built on a SpinnerNumberModel gets a NumberEditor, which is a subclass of
   * JSpinner.DefaultEditor, so the cast holds. Setting its text field to 10 columns fixes how wide
   * the value box is.
   */
  private static void setColumns(JSpinner spinner) {
    Component editor = spinner.getEditor();
    JFormattedTextField textField = ((JSpinner.DefaultEditor) editor).getTextField();
    textField.setColumns(10);
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The spinners are checked in turn, so the first empty one stops the save with
    // InvalidSettingsException before any value reaches nodeSettings.
    if (connectTimeout.getValue() == null) {
      throw new InvalidSettingsException("Value for connect timeout is required.");
    }

    if (readTimeout.getValue() == null) {
      throw new InvalidSettingsException("Value for read timeout is required.");
    }

    if (writeTimeout.getValue() == null) {
      throw new InvalidSettingsException("Value for write timeout is required.");
    }


    // Spinner values come back as Numbers, and intValue converts them to the ints the settings
    // store. For example, a spinner showing 30 saves 30.
    nodeSettings.connectTimeout(((Number) connectTimeout.getValue()).intValue());
    nodeSettings.readTimeout(((Number) readTimeout.getValue()).intValue());
    nodeSettings.writeTimeout(((Number) writeTimeout.getValue()).intValue());
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    connectTimeout.setValue(nodeSettings.connectTimeout());
    readTimeout.setValue(nodeSettings.readTimeout());
    writeTimeout.setValue(nodeSettings.writeTimeout());
  }

}

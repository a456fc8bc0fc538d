/*
 * Builds the node's one-tab configuration dialog with a server choice and a server URL field, and
 * moves their values through one shared ServerNodeSettings instance. Loading fills that instance
 * from the stored settings and then copies it into the widgets. Saving goes the other way, copying
 * the widgets into the instance and validating before anything is written.
 */
package com.bratavan.nodes.stirlingpdf.v1.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ServerNodeDialog extends NodeDialogPane {

  /**
   * Reused by every load and save, so it holds whichever values were last loaded or entered.
   */
  private final ServerNodeSettings nodeSettings;

  private JComboBox<String> server;

  private JTextField serverURL;

  ServerNodeDialog() {
    nodeSettings = new ServerNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out two rows. Each label sits in column 0, right-aligned with no extra width. Each input
   * sits in column 1 with weightx 1 and horizontal fill, so it stretches as the dialog widens.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Server:"), c);
    c.gridx++;
    c.weightx = 1d;
    c.fill = GridBagConstraints.HORIZONTAL;

    // The choices come only from SERVER_VALUES, and the box is not editable, so the user can pick
    // no other text.
    server = new JComboBox<>(ServerNodeSettings.SERVER_VALUES);
    panel.add(server, c);

    c.gridy++;
    c.gridx = 0;

    c.weightx = 0d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Server URL:"), c);
    c.gridx++;
    c.weightx = 1d;
    c.fill = GridBagConstraints.HORIZONTAL;
    serverURL = new JTextField(30);
    panel.add(serverURL, c);

    c.gridy++;

    return panel;
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Both values are copied before validation, and validation runs before writing. A missing URL
    // therefore throws InvalidSettingsException and leaves the target settings untouched.
    nodeSettings.server((String) server.getSelectedItem());
    nodeSettings.serverURL(serverURL.getText());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    server.setSelectedItem(nodeSettings.server());
    serverURL.setText(nodeSettings.serverURL());
  }

}

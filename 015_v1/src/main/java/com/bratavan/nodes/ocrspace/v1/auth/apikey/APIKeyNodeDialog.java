/*
 * Options dialog with one text field for the API key. Opening the dialog loads the stored key into
 * the field. Applying copies the field into an APIKeyNodeSettings instance and writes it out, and
 * an empty field is rejected at that point.
 */
package com.bratavan.nodes.ocrspace.v1.auth.apikey;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class APIKeyNodeDialog extends NodeDialogPane {

  private final APIKeyNodeSettings nodeSettings = new APIKeyNodeSettings();

  private JTextField apiKey;

  APIKeyNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Puts the label in column 0, right-aligned with no stretch, and the field in column 1 with
   * weight 1, so the field alone takes any extra width.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    panel.add(new JLabel("API Key:"), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    apiKey = new JTextField(30);
    panel.add(apiKey, c);

    return panel;
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

    // Throwing here stops KNIME from storing the settings, so an empty key never reaches the node
    // model.
    if (apiKey.getText().isEmpty()) {
      throw new InvalidSettingsException("Value for API key is required.");
    }
    nodeSettings.apiKey(apiKey.getText());

    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
          throws NotConfigurableException {

    // Goes through the same settings class the model uses, so the dialog and the model read the
    // key under the same key name.
    nodeSettings.loadSettingsFrom(settings);

    apiKey.setText(nodeSettings.apiKey());
  }

}

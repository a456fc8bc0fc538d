/*
 * Swing dialog for the bearer-token node, with one text field. On save it refuses an empty token
 * and writes the text through AuthTokenNodeSettings; on load it reads the stored token back into
 * the field.
 */
package com.bratavan.nodes.sentry.v0.auth.authtoken;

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

class AuthTokenNodeDialog extends NodeDialogPane {

  /**
   * Used only to convert between the text field and NodeSettings; the model keeps its own
   * instance, and the two meet through the saved settings.
   */
  private final AuthTokenNodeSettings nodeSettings = new AuthTokenNodeSettings();

  private JTextField bearer;

  /** Create new dialog pane with an options tab. */
  AuthTokenNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Row 0
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Bearer:"), c);

    c.gridx++;
    // The label column keeps its preferred size, while weightx 1.0 and horizontal fill let the
    // text field take all the extra width.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.bearer = new JTextField(30);
    panel.add(this.bearer, c);
    c.gridy++;

    return panel;
  }

  /** {@inheritDoc} */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // An empty field raises InvalidSettingsException before anything is written, so this dialog
    // never stores an empty token.
    if (this.bearer.getText().isEmpty()) {
      throw new InvalidSettingsException("Value for bearer token is required.");
    }

    this.nodeSettings.bearer(this.bearer.getText());
    this.nodeSettings.saveSettingsTo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
    this.nodeSettings.loadSettingsFrom(settings);
    this.bearer.setText(nodeSettings.bearer());
  }
}

/*
 * Builds the node's configuration dialog: one "Options" tab holding a text field for the
 * organization id or slug and a combo box of the response mappers defined in the settings class. A
 * private settings object sits between the stored settings and the widgets. Loading fills that
 * object and then pushes its values into the widgets. Saving copies the widget values in and
 * validates them before anything is written.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationstrustedrelays;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class ListAnOrganizationsTrustedRelaysNodeDialog extends NodeDialogPane {
    /**
     * This is separate from the model's settings instance and only carries values between the
     * stored settings and the widgets.
     */
    private final ListAnOrganizationsTrustedRelaysNodeSettings nodeSettings = new ListAnOrganizationsTrustedRelaysNodeSettings();

    private JTextField organizationIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsTrustedRelaysNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row spans three grid columns: an east-anchored label, an empty spacer label, and
        // the input. Only the input gets weightx 1 and horizontal fill, so it takes any extra
        // width on resize.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("Organization Id or Slug:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        
        c.gridy++;
        // The constraints object is shared between rows, so gridx, weightx, fill and anchor left
        // over from the previous input must be reset here before the label.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS instances, which lets loading select the one
        // getResponseMapper returns.
        resultFormat = new JComboBox<>(ListAnOrganizationsTrustedRelaysNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values go into the settings object first so that validateSettings checks them. An empty
        // organization field makes it throw, and nothing is written to settings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }


}

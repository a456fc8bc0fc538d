/*
 * Builds the configuration dialog for the organization-members node. It has one Options tab with a
 * text field for the organization id or slug and a combo box listing the response mappers defined
 * in the settings class. Loading copies the stored settings into a private settings object and
 * from there into the widgets. Saving reads the widgets back, validates them and then writes them,
 * so an empty id stops the dialog from applying.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmembers;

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

class ListAnOrganizationsMembersNodeDialog extends NodeDialogPane {

    /**
     * A private go-between for the widgets and the KNIME settings store; the node model keeps its
     * own separate instance, so values pass between them only through stored settings.
     */
    private final ListAnOrganizationsMembersNodeSettings nodeSettings = new ListAnOrganizationsMembersNodeSettings();
    private JTextField organizationIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsMembersNodeDialog() {
       addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows in a GridBagLayout, each with three columns: a right-aligned label in
     * column 0, an empty spacer label in column 1, and an input in column 2 that takes all extra
     * width because its weightx is 1 and the others are 0.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var label = new LabelButton("Organization Id or Slug:");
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
        // The items are the shared MAPPERS instances, so the object that getResponseMapper returns
        // during loading is one of these entries and can be selected directly.
        resultFormat = new JComboBox<>(ListAnOrganizationsMembersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }

    private void updateComponents() {
        
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        // Only the selected mapper's identifier string is stored, not the mapper object; the
        // settings class turns it back into a mapper by searching MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty id or format throws InvalidSettingsException
        // and nothing is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        // Selects the entry whose identifier equals the stored format string; updateComponents is
        // then called, but its body is empty.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}

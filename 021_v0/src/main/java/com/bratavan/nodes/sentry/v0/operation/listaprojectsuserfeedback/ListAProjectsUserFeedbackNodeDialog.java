/*
 * Builds the node's configuration dialog: one Options tab with text fields for the organization
 * and the project, and a combo box that picks how the response becomes a table. The dialog keeps
 * its own settings object. loadSettingsFrom fills it from the stored settings and pushes its
 * values into the widgets. saveSettingsTo goes the other way: it copies widget values into that
 * object, validates them and writes them out.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsuserfeedback;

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

/**
 * <code>NodeDialog</code> for the "ListAProjectsUserFeedback" Node.
 */
class ListAProjectsUserFeedbackNodeDialog extends NodeDialogPane {

    /**
     * Separate from the model's settings instance; the two exchange values only through the
     * NodeSettings passed to load and save.
     */
    private final ListAProjectsUserFeedbackNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;
    
    ListAProjectsUserFeedbackNodeDialog() {
        // Initialize model
        this.nodeSettings = new ListAProjectsUserFeedbackNodeSettings();
        
        // Add panels
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a three-column grid: a right-aligned label in column 0, an empty
     * spacer label in column 1 and the input in column 2. Every row resets gridx, weightx, fill
     * and anchor because the shared constraints object keeps whatever the previous cell set.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        // Only the input column gets weight, so extra dialog width goes to the fields while the
        // labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the very array the settings class uses, which lets loadSettingsFrom select
        // the object returned by getResponseMapper.
        resultFormat = new JComboBox<>(ListAProjectsUserFeedbackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }

    private void updateComponents() {
        
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Update model with values from the UI components
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        // The cast holds because every item comes from MAPPERS; only the mapper's identifier
        // string is stored, not the object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validating before writing makes an empty organization or project field reject the
        // dialog's apply with the settings' message instead of saving incomplete values.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so this
        // line relies on a known identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}

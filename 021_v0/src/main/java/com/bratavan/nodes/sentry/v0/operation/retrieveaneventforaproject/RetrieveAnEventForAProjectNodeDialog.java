/*
 * Builds a one-tab options panel with text fields for the organization, project and event
 * identifiers and a result-format combo box, and copies values between these widgets and a
 * settings object. On load, settings are read into nodeSettings and pushed into the widgets. On
 * apply, widget values are pulled back, validated and written out. The combo box holds the mapper
 * objects, but only the chosen mapper's identifier string is stored.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaneventforaproject;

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
 * <code>NodeDialog</code> for the "RetrieveAnEventForAProject" Node.
 *
 *
 * This node dialog derives from {@link NodeDialogPane} and allows you to create
 * an arbitrary GUI (containing different controls) in order to influence the
 * behavior (by means of the node settings) of your SentryNode.
 *
 */
class RetrieveAnEventForAProjectNodeDialog extends NodeDialogPane {
    /**
     * Kept apart from the model's own settings instance; the two exchange values only through the
     * NodeSettings objects passed to the save and load methods.
     */
    private final RetrieveAnEventForAProjectNodeSettings nodeSettings = new RetrieveAnEventForAProjectNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField eventId;
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveAnEventForAProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor, or the previous cell's values would carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Each row has three columns: a right-aligned label that does not stretch, an empty spacer
        // label, and the input, which takes all extra width through weightx 1.
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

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
        LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton eventLabel = new LabelButton("Event Id:");
        panel.add(eventLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        eventId = new JTextField(30);
        panel.add(eventId, c);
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
        // Lists the shared MAPPERS array in its order, so the table-transforming mapper comes
        // first; the custom renderer decides how each mapper is shown.
        resultFormat = new JComboBox<ResponseMapper>(RetrieveAnEventForAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // getText returns an empty string for a blank field, so a blank entry reaches
        // validateSettings as empty and is rejected there.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.eventId(eventId.getText());
        // Only the identifier is stored; getResponseMapper later finds the mapper in MAPPERS whose
        // identifier equals it.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validating before writing means an InvalidSettingsException naming the first empty field
        // is thrown and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        eventId.setText(nodeSettings.eventId());

        // getResponseMapper returns an element of the same MAPPERS array the combo was built from,
        // so it matches an existing item; an identifier that matches no mapper makes its
        // orElseThrow throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}

/*
 * Builds a single Options tab where the user enters an organization id or slug, an issue id and a
 * tag key, and picks a result format. loadSettingsFrom fills the fields from the stored settings
 * through a private settings object. saveSettingsTo copies the field text back into that object,
 * validates it, and only then writes it out. An empty required field therefore stops the save with
 * that field's message. The combo box offers the mapper objects themselves, but only the chosen
 * mapper's identifier is stored.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvaluesrelatedtoanissue;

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

class ListATagsValuesRelatedToAnIssueNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the text fields and NodeSettings. It is a different instance from the
     * model's, so values reach the model only through saved settings.
     */
    private final ListATagsValuesRelatedToAnIssueNodeSettings nodeSettings = new ListATagsValuesRelatedToAnIssueNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField issueId;
    private JTextField key;
    private JComboBox<ResponseMapper> resultFormat;

    ListATagsValuesRelatedToAnIssueNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each parameter gets one row in a three-column grid: a right-aligned label in column 0, an
     * empty spacer in column 1, and the input in column 2. Only the input has weightx 1 and
     * horizontal fill, so it takes up any extra width. Every row resets gridx, weightx, fill and
     * anchor because the same GridBagConstraints object is reused for every add.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied, so every input lands in column 2 and the rows
        // line up.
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
        
        LabelButton issueIdLabel = new LabelButton("Issue Id:");
        panel.add(issueIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        issueId = new JTextField(30);
        panel.add(issueId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        
        LabelButton keyLabel = new LabelButton("Key:");
        panel.add(keyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        key = new JTextField(30);
        panel.add(key, c);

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
        // The items are the same instances as in the settings class's MAPPERS. That is why
        // setSelectedItem with the result of getResponseMapper finds a matching entry.
        resultFormat = new JComboBox<>(ListATagsValuesRelatedToAnIssueNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.issueId(issueId.getText());
        nodeSettings.key(key.getText());
        // A JComboBox built from a non-empty array starts with its first item selected, so the
        // cast receives a mapper rather than null.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Keys missing from settings fall back to the settings class defaults, so a new node shows
        // empty text fields.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        issueId.setText(nodeSettings.issueId());
        key.setText(nodeSettings.key());
        // If the stored identifier matches no mapper, getResponseMapper throws
        // NoSuchElementException before the dialog finishes loading.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}

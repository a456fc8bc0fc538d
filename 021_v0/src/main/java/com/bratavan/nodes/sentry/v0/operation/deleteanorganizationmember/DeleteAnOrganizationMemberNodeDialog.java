/*
 * Builds the node's single Options tab: a row for the organization id or slug, a row for the
 * member id, and a drop-down of response mappers for the result format. Values are held in a
 * private settings object. On save, the field values are copied into it, checked, then written
 * out. On load it is read back and the widgets are filled from it. The save fails with
 * InvalidSettingsException when either text field is empty.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmember;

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

class DeleteAnOrganizationMemberNodeDialog extends NodeDialogPane {

    /**
     * Holds values only between a load or save call and the widgets; it is never read elsewhere in
     * this dialog.
     */
    private final DeleteAnOrganizationMemberNodeSettings nodeSettings = new DeleteAnOrganizationMemberNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField memberId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnOrganizationMemberNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, and its fields keep their last values,
        // so each row resets gridx, weightx, fill and anchor before adding.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels sit in column 0 and are right-aligned against their input.
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1, so every row has three cells: label, spacer, input.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column takes extra width, so the text fields and the combo box stretch
        // when the dialog is resized.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Starting a new row also needs the per-cell values reset, because the text field's weight
        // and fill are still set in c.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton memberIdLabel = new LabelButton("Member Id:");
        panel.add(memberIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        memberId = new JTextField(30);
        panel.add(memberId, c);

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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled from the same MAPPERS array that getResponseMapper searches, so
        // any selected entry has an identifier that resolves to a mapper.
        resultFormat = new JComboBox<>(DeleteAnOrganizationMemberNodeSettings.MAPPERS);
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
        nodeSettings.memberId(memberId.getText());

        // The selected mapper object is turned into its identifier, because the settings store the
        // format only as a string.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so empty fields make the dialog refuse to
        // apply instead of saving incomplete settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());

        // getResponseMapper resolves the stored identifier against MAPPERS. It throws
        // NoSuchElementException if none matches, so the stored format must be one of the listed
        // identifiers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}

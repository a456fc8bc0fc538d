/*
 * Builds the Swing "Options" tab for a node that fetches one contact, with an identifier, optional
 * start and end date query values and a result format. Each row sits in a three-column GridBag
 * grid: a right-aligned label, a checkbox or empty placeholder, and a stretching input.
 * saveSettingsTo copies widget state into a GetContactInfoNodeSettings, validates it and writes it
 * out. loadSettingsFrom does the reverse and then calls updateComponents, so each date field's
 * enabled state matches its checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactinfo;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * <code>NodeDialog</code> for the "BrevoOperation" Node.
 * Get a contact’s details.
 *
 */
class GetContactInfoNodeDialog extends NodeDialogPane {

    /**
     * Working copy, filled from the widgets on save and from stored settings on load; the node
     * model holds its own separate instance.
     */
    private final GetContactInfoNodeSettings nodeSettings = new GetContactInfoNodeSettings();

    // Path Parameters
    private JTextField identifier;

    // Query Parameters
    private JTextField startDate;
    /**
     * Decides whether startDate is sent; unchecking only greys out the text field, and its text is
     * still saved.
     */
    private JCheckBox startDateEnabled;
    private JTextField endDate;
    private JCheckBox endDateEnabled;

    /**
     * Items are the GetContactInfoNodeSettings.MAPPERS objects, so the selection is a
     * ResponseMapper, and only its identifier is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane to configure the node.
     */
    GetContactInfoNodeDialog() {
        super();
        // The widget fields are assigned here, so they exist before any save or load call can
        // reach them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is mutated for every component. Each row resets gridx, weightx,
        // fill and anchor, because leftover values from the previous input would otherwise carry
        // into the next label.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Labels are right-aligned and never stretched; only the input column gets weightx 1.0, so
        // it alone absorbs extra width.
        c.anchor = GridBagConstraints.EAST;
        LabelButton identifierLabel = new LabelButton("Identifier:");
        panel.add(identifierLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the identifier field lines up with the date
        // fields.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        identifier = new JTextField(30);
        panel.add(identifier, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        startDateEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected fires no ActionEvent, so
        // updateComponents has to be called here explicitly.
        startDateLabel.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton endDateLabel = new LabelButton("End Date:");
        panel.add(endDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> updateComponents());
        // Same label-toggles-checkbox pairing as the start date row.
        endDateLabel.addActionListener(e -> {
            endDateEnabled.setSelected(!endDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(endDateEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);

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
        // The combo starts on the first entry of MAPPERS, so a selection exists when saving.
        resultFormat = new JComboBox<>(GetContactInfoNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only toggles editability; text in a disabled field is kept and saved.
     */
    private void updateComponents() {
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // validateSettings checks only the result format, so an empty identifier is accepted and
        // stored.
        nodeSettings.identifier(identifier.getText());

        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());

        // The cast holds because every combo item comes from MAPPERS.
        final ResponseMapper mapper = (ResponseMapper)resultFormat.getSelectedItem();
        nodeSettings.resultFormat(mapper.identifier());

        // Validating before writing makes an empty result format throw InvalidSettingsException
        // instead of being stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        identifier.setText(nodeSettings.identifier());

        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());

        // getResponseMapper returns the matching element of MAPPERS itself, so the combo can
        // select it; an identifier matching none throws NoSuchElementException from orElseThrow.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Restoring the checkboxes with setSelected fires no listeners, so this call syncs the
        // date fields' enabled state.
        updateComponents();
    }
}

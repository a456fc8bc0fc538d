/*
 * Builds the settings dialog for listing users and syncs its Swing widgets with a
 * ListUsersNodeSettings object. The optional query, confirmed and sort parameters each have a
 * clickable label, an enabling checkbox and a value widget; result format has no checkbox.
 * loadSettingsFrom fills the settings object and then the widgets, and saveSettingsTo copies the
 * widgets back, validates and writes. updateComponents sets each value widget's enabled state from
 * its checkbox and must run after any toggle and after loading.
 */
package com.bratavan.nodes.runner.operation.listusers;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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
 * <code>NodeDialog</code> for the List users node.
 */
class ListUsersNodeDialog extends NodeDialogPane {

    /**
     * Reused across loads and saves; each save overwrites every field from the widgets before
     * validating and writing.
     */
    private final ListUsersNodeSettings nodeSettings;

    private JTextField q;
    private JCheckBox qEnabled;
    /**
     * The confirmed checkbox holds the boolean value itself, while confirmedEnabled only decides
     * whether that value can be edited.
     */
    private JCheckBox confirmed;
    private JCheckBox confirmedEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListUsersNodeDialog() {
        this.nodeSettings = new ListUsersNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Rows use three grid columns (label, checkbox, value); the shared constraints object must be
     * reset at the start of each row.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        // Weight 0 keeps labels at their preferred width, and the east anchor aligns them against
        // their checkboxes.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        qEnabled = new JCheckBox();
        qEnabled.addActionListener(e -> updateComponents());
        // clicking the label toggles the corresponding checkbox
        queryLabel.addActionListener(e -> {
            // setSelected fires no ActionEvent, so updateComponents is called directly to refresh
            // the enabled states.
            qEnabled.setSelected(!qEnabled.isSelected());
            updateComponents();
        });
        panel.add(qEnabled, c);
        c.gridx++;
        // Weight 1 with horizontal fill lets the value column absorb extra width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        q = new JTextField(30);
        panel.add(q, c);

        c.gridy++;
        // gridx, weightx, fill and anchor still carry the previous row's value-column settings and
        // are reset here.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton confirmedLabel = new LabelButton("Confirmed:");
        panel.add(confirmedLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        confirmedEnabled = new JCheckBox();
        confirmedEnabled.addActionListener(e -> updateComponents());
        confirmedLabel.addActionListener(e -> {
            confirmedEnabled.setSelected(!confirmedEnabled.isSelected());
            updateComponents();
        });
        panel.add(confirmedEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The "true" text labels the value: ticked stores true and unticked stores false.
        confirmed = new JCheckBox("true");
        panel.add(confirmed, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sort = new JComboBox<>(ListUsersNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder occupies the checkbox column so the combo box lines up in column
        // three.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListUsersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * A disabled widget keeps its value, and saveSettingsTo still stores that value alongside the
     * unticked flag.
     */
    private void updateComponents() {
        q.setEnabled(qEnabled.isSelected());
        confirmed.setEnabled(confirmedEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.q(q.getText());
        nodeSettings.qEnabled(qEnabled.isSelected());
        nodeSettings.confirmed(confirmed.isSelected());
        nodeSettings.confirmedEnabled(confirmedEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Stores the selected mapper's identifier string rather than the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // If validation throws, saveSettingsTo stops before anything is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        q.setText(nodeSettings.q());
        qEnabled.setSelected(nodeSettings.qEnabled());
        confirmed.setSelected(nodeSettings.confirmed());
        confirmedEnabled.setSelected(nodeSettings.confirmedEnabled());
        // A stored sort value not in SORT_VALUES is ignored by the non-editable combo box, which
        // keeps its current selection.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Loading sets checkboxes programmatically, which fires no action events, so enabled
        // states are refreshed here.
        updateComponents();
    }
}

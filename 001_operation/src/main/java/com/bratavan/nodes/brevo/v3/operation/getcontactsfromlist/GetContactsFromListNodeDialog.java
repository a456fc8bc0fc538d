/*
 * Swing dialog that edits the settings of a node fetching the contacts of one list. It builds a
 * single "Options" tab laid out as a grid of rows. Each row has a label, an enable checkbox (or a
 * blank placeholder for a required field), and an input. loadSettingsFrom fills a settings object
 * from the stored settings, copies it into the widgets and then refreshes which inputs are
 * enabled. saveSettingsTo copies the widgets back, validates the values and writes them.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactsfromlist;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetContactsFromListNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused as the buffer between the widgets and the stored settings, so
     * it holds whatever was last loaded or saved.
     */
    private final GetContactsFromListNodeSettings nodeSettings = new GetContactsFromListNodeSettings();

    private JSpinner listId;

    private JTextField modifiedSince;
    private JCheckBox modifiedSinceEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JSpinner offset;
    private JCheckBox offsetEnabled;

    private JComboBox<String> sort;
    private JCheckBox sortEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetContactsFromListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Column 0 holds the right-aligned label, column 1 the checkbox and column 2 the input that
     * stretches with the panel. One GridBagConstraints object is reused for all rows, because
     * GridBagLayout copies the constraints on each add. This is why every row resets gridx,
     * weightx, fill and anchor before adding.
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
        final LabelButton listIdLabel = new LabelButton("List Id:");
        panel.add(listIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // List id is always sent, so it has no enable checkbox. The empty label fills column 1 to
        // keep the columns aligned.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner uses the bounds from the settings class with a step of 1. SpinnerNumberModel
        // throws IllegalArgumentException if the default lies outside the minimum to maximum
        // range.
        listId = new JSpinner(new SpinnerNumberModel(
                GetContactsFromListNodeSettings.LIST_ID_DEFAULT_VALUE,
                GetContactsFromListNodeSettings.LIST_ID_MINIMUM_VALUE,
                GetContactsFromListNodeSettings.LIST_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(listId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton modifiedSinceLabel = new LabelButton("Modified Since:");
        panel.add(modifiedSinceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        modifiedSinceEnabled = new JCheckBox();
        // Ticking the box directly fires an action event, which refreshes the enabled state of the
        // text field.
        modifiedSinceEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code. setSelected fires no action event, so
        // updateComponents has to be called here explicitly.
        modifiedSinceLabel.addActionListener(e -> {
            modifiedSinceEnabled.setSelected(!modifiedSinceEnabled.isSelected());
            updateComponents();
        });
        panel.add(modifiedSinceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // 30 columns sets only the preferred width, because the horizontal fill still stretches
        // the field.
        modifiedSince = new JTextField(30);
        panel.add(modifiedSince, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Uses the same label toggle as the other rows, and for the same reason: setSelected alone
        // would leave the spinner's enabled state stale.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        limit = new JSpinner(new SpinnerNumberModel(GetContactsFromListNodeSettings.LIMIT_DEFAULT_VALUE,
                GetContactsFromListNodeSettings.LIMIT_MINIMUM_VALUE,
                GetContactsFromListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(GetContactsFromListNodeSettings.OFFSET_DEFAULT_VALUE,
                GetContactsFromListNodeSettings.OFFSET_MINIMUM_VALUE,
                GetContactsFromListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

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
        // The combo is not editable, so only the values in SORT_VALUES can be chosen.
        sort = new JComboBox<>(GetContactsFromListNodeSettings.SORT_VALUES);
        panel.add(sort, c);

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
        // The combo holds ResponseMapper objects, not strings. The renderer decides the text shown
        // for each one, and saving stores only the selected identifier.
        resultFormat = new JComboBox<>(GetContactsFromListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * An optional input can be edited only while its checkbox is ticked. List id and result format
     * stay enabled at all times. A disabled input keeps its value, and saveSettingsTo still stores
     * that value.
     */
    private void updateComponents() {
        modifiedSince.setEnabled(modifiedSinceEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    /**
     * The spinner values are cast to Integer because each model was built with Integer values.
     * validateSettings runs before the write, so an InvalidSettingsException stops the save before
     * anything reaches the stored settings.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.listId(((Integer)listId.getValue()).intValue());
        nodeSettings.modifiedSince(modifiedSince.getText());
        nodeSettings.modifiedSinceEnabled(modifiedSinceEnabled.isSelected());
        nodeSettings.limit(((Integer)limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset(((Integer)offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * The stored settings are first read into nodeSettings and then copied into the widgets.
     * updateComponents runs last because setSelected fires no action events, and without it the
     * inputs would keep their old enabled state.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        listId.setValue(nodeSettings.listId());
        modifiedSince.setText(nodeSettings.modifiedSince());
        modifiedSinceEnabled.setSelected(nodeSettings.modifiedSinceEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // A non-editable JComboBox ignores an item that is not in its list, so an unknown stored
        // sort value leaves the previous selection in place.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // mapper, and that exception ends the load.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}

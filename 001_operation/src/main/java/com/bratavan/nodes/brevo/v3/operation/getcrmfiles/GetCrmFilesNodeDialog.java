/*
 * Shows a Swing options panel for a request that lists CRM files, and copies values between its
 * widgets and a GetCrmFilesNodeSettings. Each optional request parameter gets one row with three
 * columns: a clickable label, an enable checkbox and an editor. updateComponents keeps each
 * editor's enabled state in step with its checkbox. loadSettingsFrom fills the shared settings
 * object from stored settings, pushes its values into the widgets and then refreshes the enabled
 * states. saveSettingsTo goes the other way: it copies every widget into that same object,
 * validates it and writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfiles;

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

/**
 * {@link NodeDialogPane} that shows the GetFiles options and maps them to
 * instances of {@link GetCrmFilesNodeSettings}.
 *
 */
class GetCrmFilesNodeDialog extends NodeDialogPane {

    /**
     * Working copy shared by loadSettingsFrom and saveSettingsTo. Before writing, save overwrites
     * each value this dialog shows, so what is stored is what the widgets hold at that moment.
     */
    private final GetCrmFilesNodeSettings nodeSettings = new GetCrmFilesNodeSettings();

    /**
     * Offers only the strings in ENTITY_VALUES, and is editable only while entityEnabled is
     * ticked.
     */
    private JComboBox<String> entity;

    /**
     * Each "...Enabled" checkbox decides whether its parameter is sent with the request, and it is
     * stored next to the value. A value whose checkbox is off is still saved but has no effect.
     */
    private JCheckBox entityEnabled;

    /**
     * Free text that is stored and later sent exactly as typed, with no parsing in this dialog.
     */
    private JTextField entityIds;

    private JCheckBox entityIdsEnabled;

    /**
     * Integer spinner whose default, minimum and maximum come from the DATE_FROM_* constants in
     * the settings class.
     */
    private JSpinner dateFrom;

    private JCheckBox dateFromEnabled;

    private JSpinner dateTo;

    private JCheckBox dateToEnabled;

    /**
     * Offset and limit spinners below follow the same pattern, with bounds from the OFFSET_* and
     * LIMIT_* constants.
     */
    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    /**
     * Offers only SORT_VALUES, and is enabled by sortEnabled.
     */
    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    /**
     * Holds ResponseMapper objects, but only the selected mapper's identifier is stored. It has no
     * checkbox and is never disabled.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Default constructor
     */
    GetCrmFilesNodeDialog() {
        super();
        // Everything sits on a single "Options" tab, built once when the dialog is constructed.
        addTab("Options", createOptionsPanel());
    }

    /**
     * The constraints object c is reused for every row, and any field set in one block carries
     * into the next. For that reason each block starts by resetting gridx, weightx, fill and
     * anchor. Column 0 is the right-aligned label that does not stretch, column 1 is the checkbox,
     * and column 2 is the editor that takes all extra width (weightx 1).
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // A 2-pixel gap on each side of every cell, applied to all rows because c is shared.
        c.insets = new Insets(2, 2, 2, 2);
        {
            // Each block below moves down one row before placing its three cells.
            c.gridy = 0;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Entity:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            entityEnabled = new JCheckBox();
            entityEnabled.addActionListener(e -> updateComponents());
            // Clicking the label flips the checkbox in code. setSelected does not fire the
            // checkbox's ActionListener, so updateComponents has to be called here explicitly, or
            // the editor's enabled state would lag behind.
            label.addActionListener(e -> {
                entityEnabled.setSelected(!entityEnabled.isSelected());
                updateComponents();
            });
            panel.add(entityEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            entity = new JComboBox<>(GetCrmFilesNodeSettings.ENTITY_VALUES);
            panel.add(entity, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Entity Ids:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            entityIdsEnabled = new JCheckBox();
            entityIdsEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                entityIdsEnabled.setSelected(!entityIdsEnabled.isSelected());
                updateComponents();
            });
            panel.add(entityIdsEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            // 30 sets the preferred width in columns only; it does not limit how many characters
            // can be typed.
            entityIds = new JTextField(30);
            panel.add(entityIds, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Date From:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            dateFromEnabled = new JCheckBox();
            dateFromEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                dateFromEnabled.setSelected(!dateFromEnabled.isSelected());
                updateComponents();
            });
            panel.add(dateFromEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Step is 1. The model rejects a default outside the min..max range by throwing
            // IllegalArgumentException, so the three constants must be consistent. saveSettingsTo
            // later casts the value back to Integer.
            dateFrom = new JSpinner(new SpinnerNumberModel(GetCrmFilesNodeSettings.DATE_FROM_DEFAULT_VALUE,
                                                           GetCrmFilesNodeSettings.DATE_FROM_MINIMUM_VALUE,
                                                           GetCrmFilesNodeSettings.DATE_FROM_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(dateFrom, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Date To:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            dateToEnabled = new JCheckBox();
            dateToEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                dateToEnabled.setSelected(!dateToEnabled.isSelected());
                updateComponents();
            });
            panel.add(dateToEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            dateTo = new JSpinner(new SpinnerNumberModel(GetCrmFilesNodeSettings.DATE_TO_DEFAULT_VALUE,
                                                         GetCrmFilesNodeSettings.DATE_TO_MINIMUM_VALUE,
                                                         GetCrmFilesNodeSettings.DATE_TO_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(dateTo, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Offset:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            offsetEnabled = new JCheckBox();
            offsetEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                offsetEnabled.setSelected(!offsetEnabled.isSelected());
                updateComponents();
            });
            panel.add(offsetEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            offset = new JSpinner(new SpinnerNumberModel(GetCrmFilesNodeSettings.OFFSET_DEFAULT_VALUE,
                                                         GetCrmFilesNodeSettings.OFFSET_MINIMUM_VALUE,
                                                         GetCrmFilesNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(offset, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Limit:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            limit = new JSpinner(new SpinnerNumberModel(GetCrmFilesNodeSettings.LIMIT_DEFAULT_VALUE,
                                                        GetCrmFilesNodeSettings.LIMIT_MINIMUM_VALUE,
                                                        GetCrmFilesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(limit, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Sort:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            sortEnabled = new JCheckBox();
            sortEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                sortEnabled.setSelected(!sortEnabled.isSelected());
                updateComponents();
            });
            panel.add(sortEnabled, c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            sort = new JComboBox<>(GetCrmFilesNodeSettings.SORT_VALUES);
            panel.add(sort, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0d;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Result Format:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills column 1 because this row has no checkbox. The combo therefore
            // lines up in column 2 with the other editors.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1d;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(GetCrmFilesNodeSettings.MAPPERS);
            // Draws each ResponseMapper with ResponseMapper's own renderer instead of its
            // toString.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;
        return panel;
    }

    /**
     * Sets each optional editor's enabled state from its checkbox. resultFormat is left alone, so
     * it is always enabled. This runs from every checkbox and label action and at the end of
     * loadSettingsFrom.
     */
    private void updateComponents() {

        entity.setEnabled(entityEnabled.isSelected());
        entityIds.setEnabled(entityIdsEnabled.isSelected());
        dateFrom.setEnabled(dateFromEnabled.isSelected());
        dateTo.setEnabled(dateToEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    /**
     * Every widget is copied before validateSettings runs. If validation throws
     * InvalidSettingsException, nothing is written to settings and the exception propagates. The
     * casts rely on the spinners holding Integer values and the combos holding String and
     * ResponseMapper items.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.entity((String)entity.getSelectedItem());
        nodeSettings.entityEnabled(entityEnabled.isSelected());
        nodeSettings.entityIds(entityIds.getText());
        nodeSettings.entityIdsEnabled(entityIdsEnabled.isSelected());
        nodeSettings.dateFrom((Integer)dateFrom.getValue());
        nodeSettings.dateFromEnabled(dateFromEnabled.isSelected());
        nodeSettings.dateTo((Integer)dateTo.getValue());
        nodeSettings.dateToEnabled(dateToEnabled.isSelected());
        nodeSettings.offset((Integer)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.sort((String)sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Stores the mapper's identifier string rather than the mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Stored settings are read into the working copy first, and widgets are filled from it
        // afterwards.
        nodeSettings.loadSettingsFrom(settings);

        // On a non-editable JComboBox, a stored value that is not among ENTITY_VALUES is ignored,
        // and the previous selection stays.
        entity.setSelectedItem(nodeSettings.entity());
        entityEnabled.setSelected(nodeSettings.entityEnabled());
        entityIds.setText(nodeSettings.entityIds());
        entityIdsEnabled.setSelected(nodeSettings.entityIdsEnabled());
        dateFrom.setValue(nodeSettings.dateFrom());
        dateFromEnabled.setSelected(nodeSettings.dateFromEnabled());
        dateTo.setValue(nodeSettings.dateTo());
        dateToEnabled.setSelected(nodeSettings.dateToEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // The mapper is looked up from the stored identifier by the settings class and then
        // selected in the combo.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must come last. Setting the checkboxes in code fires no ActionListener, so without this
        // call the editors would keep their previous enabled states.
        updateComponents();
    }
}

/*
 * Builds the Swing options tab for the contacts query node and moves values between its widgets
 * and a GetContactsNodeSettings instance. Each optional query parameter gets a row of label,
 * checkbox and editor: the checkbox decides whether the value is used, and updateComponents greys
 * out the editor while the box is cleared. loadSettingsFrom reads the framework settings into the
 * settings object and then pushes them into the widgets. saveSettingsTo does the reverse and
 * validates before writing. Both methods dereference the widget fields that createOptionsPanel
 * assigns, so the constructor builds the panel before either can run.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontacts;

import com.bratavan.nodes.brevo.v3.ArrayInput;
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

class GetContactsNodeDialog extends NodeDialogPane  {

    /**
     * Staging copy of the settings. On save the widgets are written into it and validated before
     * it goes to the framework; on load it is filled first and the widgets are then set from it.
     */
    private final GetContactsNodeSettings nodeSettings = new GetContactsNodeSettings();

    private JSpinner limit;

    /**
     * Each *Enabled checkbox pairs with the editor declared just before it. Its state is saved
     * next to the value and decides whether that editor is enabled.
     */
    private JCheckBox limitEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JTextField modifiedSince;

    private JCheckBox modifiedSinceEnabled;

    private JTextField createdSince;

    private JCheckBox createdSinceEnabled;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    private JSpinner segmentId;

    private JCheckBox segmentIdEnabled;

    /**
     * Holds the list ids as several string values, read with getValues on save and set with
     * setValues on load.
     */
    private ArrayInput listIds;

    private JCheckBox listIdsEnabled;

    private JTextField filter;

    private JCheckBox filterEnabled;

    /**
     * The only row without a checkbox. A format is always chosen, and updateComponents never
     * disables this combo.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Building the panel here assigns every widget field, which load and save depend on.
     */
    GetContactsNodeDialog() {
        this.addTab("Options", this.createOptionsPanel());
    }

    private Component createOptionsPanel() {

        // Panel & Constraints
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        // One constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor, or the editor cell's values from the previous row would leak
        // into the next label.
        c.insets = new Insets(2, 2, 2, 2);

        // ========================= Limit ========================= //

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        // Swing fires no ActionEvent from setSelected. The label's listener therefore toggles the
        // box and calls updateComponents itself, while a direct checkbox click fires an event that
        // reaches updateComponents.
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> this.updateComponents());
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.limitEnabled, c);

        // Only the editor column gets weightx 1 and horizontal fill, so it takes all extra width
        // when the dialog grows.
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // SpinnerNumberModel throws IllegalArgumentException if the default lies outside
        // minimum..maximum, so these three settings constants must stay consistent. With step 1,
        // each arrow click moves the value by one and stops at the bounds.
        this.limit = new JSpinner(new SpinnerNumberModel(
                GetContactsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetContactsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetContactsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.limit, c);

        // ========================= Offset ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        // Same toggle wiring as the Limit row; only the checkbox and label differ.
        this.offsetEnabled = new JCheckBox();
        this.offsetEnabled.addActionListener(e -> this.updateComponents());
        offsetLabel.addActionListener(e -> {
            this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Bounds come from the settings constants, so the offset cannot be stepped below
        // OFFSET_MINIMUM_VALUE or above OFFSET_MAXIMUM_VALUE.
        this.offset = new JSpinner(new SpinnerNumberModel(
                GetContactsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetContactsNodeSettings.OFFSET_MINIMUM_VALUE,
                GetContactsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.offset, c);

        // ========================= ModifiedSince ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var modifiedSinceLabel = new LabelButton("Modified Since:");
        panel.add(modifiedSinceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.modifiedSinceEnabled = new JCheckBox();
        this.modifiedSinceEnabled.addActionListener(e -> this.updateComponents());
        modifiedSinceLabel.addActionListener(e -> {
            this.modifiedSinceEnabled.setSelected(!this.modifiedSinceEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.modifiedSinceEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Free text with a preferred width of 30 columns. The text is saved exactly as typed, and
        // nothing here parses or checks it as a date.
        this.modifiedSince = new JTextField(30);
        panel.add(this.modifiedSince, c);

        // ========================= CreatedSince ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var createdSinceLabel = new LabelButton("Created Since:");
        panel.add(createdSinceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.createdSinceEnabled = new JCheckBox();
        this.createdSinceEnabled.addActionListener(e -> this.updateComponents());
        createdSinceLabel.addActionListener(e -> {
            this.createdSinceEnabled.setSelected(!this.createdSinceEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.createdSinceEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.createdSince = new JTextField(30);
        panel.add(this.createdSince, c);

        // ========================= Sort ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.sortEnabled = new JCheckBox();
        this.sortEnabled.addActionListener(e -> this.updateComponents());
        sortLabel.addActionListener(e -> {
            this.sortEnabled.setSelected(!this.sortEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.sortEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Choices are fixed to SORT_VALUES. The combo is not editable, so loading a sort value
        // that is not in that array leaves the current selection unchanged.
        this.sort = new JComboBox<>(GetContactsNodeSettings.SORT_VALUES);
        panel.add(this.sort, c);

        // ========================= SegmentId ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var segmentIdLabel = new LabelButton("Segment Id:");
        panel.add(segmentIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.segmentIdEnabled = new JCheckBox();
        this.segmentIdEnabled.addActionListener(e -> this.updateComponents());
        segmentIdLabel.addActionListener(e -> {
            this.segmentIdEnabled.setSelected(!this.segmentIdEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.segmentIdEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.segmentId = new JSpinner(new SpinnerNumberModel(
                GetContactsNodeSettings.SEGMENT_ID_DEFAULT_VALUE,
                GetContactsNodeSettings.SEGMENT_ID_MINIMUM_VALUE,
                GetContactsNodeSettings.SEGMENT_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.segmentId, c);

        // ========================= List Ids ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var listIdsLabel = new LabelButton("List Ids:");
        panel.add(listIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.listIdsEnabled = new JCheckBox();
        this.listIdsEnabled.addActionListener(e -> this.updateComponents());
        listIdsLabel.addActionListener(e -> {
            this.listIdsEnabled.setSelected(!this.listIdsEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.listIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // ArrayInput sits in the editor column like the other editors, and updateComponents
        // enables or disables it through setEnabled.
        this.listIds = new ArrayInput();
        panel.add(this.listIds, c);

        // ========================= Filter ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var filterLabel = new LabelButton("Filter:");
        panel.add(filterLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        this.filterEnabled = new JCheckBox();
        this.filterEnabled.addActionListener(e -> this.updateComponents());
        filterLabel.addActionListener(e -> {
            this.filterEnabled.setSelected(!this.filterEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.filterEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The filter text is saved verbatim and later sent as a single query value.
        this.filter = new JTextField(30);
        panel.add(this.filter, c);

        // ========================= ResponseFormat ========================= //

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // This label gets no listener because there is no checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        // Empty placeholder fills the checkbox column, so the combo lands in column 2 under the
        // other editors.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The combo holds ResponseMapper objects and the renderer decides how each one is shown.
        // Saving stores only the selected mapper's identifier(), not the object.
        this.resultFormat = new JComboBox<>(GetContactsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Sets each editor's enabled state from its checkbox and leaves the result format out, so that
     * combo stays editable. It runs from every checkbox and label listener and again after
     * loading.
     */
    private void updateComponents() {
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.offset.setEnabled(this.offsetEnabled.isSelected());
        this.modifiedSince.setEnabled(this.modifiedSinceEnabled.isSelected());
        this.createdSince.setEnabled(this.createdSinceEnabled.isSelected());
        this.sort.setEnabled(this.sortEnabled.isSelected());
        this.segmentId.setEnabled(this.segmentIdEnabled.isSelected());
        this.listIds.setEnabled(this.listIdsEnabled.isSelected());
        this.filter.setEnabled(this.filterEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied even when their checkbox is cleared, so a disabled field keeps its
        // last value across save and reload. Spinner values are read back as Integer.
        this.nodeSettings.limit(((Integer) this.limit.getValue()));
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        this.nodeSettings.offset(((Integer) this.offset.getValue()));
        this.nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        this.nodeSettings.modifiedSince(this.modifiedSince.getText());
        this.nodeSettings.modifiedSinceEnabled(this.modifiedSinceEnabled.isSelected());
        this.nodeSettings.createdSince(this.createdSince.getText());
        this.nodeSettings.createdSinceEnabled(this.createdSinceEnabled.isSelected());
        this.nodeSettings.sort((String) this.sort.getSelectedItem());
        this.nodeSettings.sortEnabled(this.sortEnabled.isSelected());
        this.nodeSettings.segmentId(((Integer) this.segmentId.getValue()));
        this.nodeSettings.segmentIdEnabled(this.segmentIdEnabled.isSelected());
        this.nodeSettings.listIds(this.listIds.getValues());
        this.nodeSettings.listIdsEnabled(this.listIdsEnabled.isSelected());
        this.nodeSettings.filter(this.filter.getText());
        this.nodeSettings.filterEnabled(this.filterEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing. An InvalidSettingsException therefore reaches the
        // framework and leaves its settings unwritten.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The framework settings go into the staging object first, and each widget is then set
        // from a getter in the same order as on save.
        this.nodeSettings.loadSettingsFrom(settings);
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        this.offset.setValue(this.nodeSettings.offset());
        this.offsetEnabled.setSelected(this.nodeSettings.offsetEnabled());
        this.modifiedSince.setText(this.nodeSettings.modifiedSince());
        this.modifiedSinceEnabled.setSelected(this.nodeSettings.modifiedSinceEnabled());
        this.createdSince.setText(this.nodeSettings.createdSince());
        this.createdSinceEnabled.setSelected(this.nodeSettings.createdSinceEnabled());
        this.sort.setSelectedItem(this.nodeSettings.sort());
        this.sortEnabled.setSelected(this.nodeSettings.sortEnabled());
        this.segmentId.setValue(this.nodeSettings.segmentId());
        this.segmentIdEnabled.setSelected(this.nodeSettings.segmentIdEnabled());
        this.listIds.setValues(this.nodeSettings.listIds());
        this.listIdsEnabled.setSelected(this.nodeSettings.listIdsEnabled());
        this.filter.setText(this.nodeSettings.filter());
        this.filterEnabled.setSelected(this.nodeSettings.filterEnabled());
        // Selects the mapper object returned for the stored identifier. Because the combo is not
        // editable, an object that is not among MAPPERS leaves the selection unchanged.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Must come last: none of the setSelected calls above fire action events, so without this
        // the editors' enabled states would not match the loaded flags.
        this.updateComponents();
    }

}

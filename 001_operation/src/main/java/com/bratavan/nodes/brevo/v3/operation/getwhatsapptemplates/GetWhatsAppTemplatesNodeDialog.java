/*
 * Builds a single "Options" tab where each optional query setting (start date, end date, limit,
 * offset, sort, source) gets one grid row: a clickable label, an enabling checkbox and an input. A
 * last row holds the result-format choice, which has no checkbox. loadSettingsFrom fills the
 * shared settings object from stored settings, copies it into the widgets, and then calls
 * updateComponents so each input's editability matches its checkbox. saveSettingsTo goes the other
 * way: it copies widget state into the same object, validates it, and only then writes it out.
 * Disabling a row only greys out its input, so its value is still saved alongside the unchecked
 * flag.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsapptemplates;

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

class GetWhatsAppTemplatesNodeDialog extends NodeDialogPane {

    /**
     * Both load and save go through this object, so the widgets never read or write the settings
     * store directly.
     */
    private final GetWhatsAppTemplatesNodeSettings nodeSettings = new GetWhatsAppTemplatesNodeSettings();

    private JTextField startDate;

	/**
	 * Each ...Enabled checkbox is saved as its own flag next to the value, and the node model
	 * sends a query parameter only when that flag is set.
	 */
	private JCheckBox startDateEnabled;

	private JTextField endDate;

	private JCheckBox endDateEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner offset;

	private JCheckBox offsetEnabled;

	private JComboBox<String> sort;

	private JCheckBox sortEnabled;

	private JComboBox<String> source;

	private JCheckBox sourceEnabled;

	/**
	 * Items are ResponseMapper objects rather than strings, and only the selected mapper's
	 * identifier is saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built eagerly here, so every widget field is non-null before the framework
     * calls loadSettingsFrom or saveSettingsTo.
     */
    GetWhatsAppTemplatesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each row must reassign gridx,
     * weightx, fill and anchor. Labels sit at column 0 with weight 0, anchored EAST. Checkboxes
     * sit at column 1, anchored WEST. Inputs sit at column 2 with weight 1 and fill HORIZONTAL, so
     * only the input column stretches. Leaving out a reset, for example weightx = 0, would let the
     * label column grow too.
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
        final LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.startDateEnabled = new JCheckBox();
        // A click on the checkbox itself only needs the enablement refreshed, because Swing has
        // already flipped its state.
        startDateEnabled.addActionListener(e -> {
            updateComponents();
        });
        // Clicking the label toggles the checkbox in code, and setSelected does not fire the
        // checkbox's ActionListener, so updateComponents must be called here explicitly.
        startDateLabel.addActionListener(e -> {
            this.startDateEnabled.setSelected(!this.startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30-column width only sets the preferred size; with HORIZONTAL fill the field still
        // stretches to the panel's width.
        this.startDate = new JTextField(30);
        panel.add(this.startDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton endDateLabel = new LabelButton("End Date:");
        panel.add(endDateLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> {
            updateComponents();
        });
        endDateLabel.addActionListener(e -> {
            this.endDateEnabled.setSelected(!this.endDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(endDateEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.endDate = new JTextField(30);
        panel.add(this.endDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> {
            updateComponents();
        });
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds and step come from the settings constants, so the spinner cannot hold a value
        // outside them. SpinnerNumberModel throws IllegalArgumentException if the default lies
        // outside the minimum and maximum.
        this.limit = new JSpinner(new SpinnerNumberModel(
                GetWhatsAppTemplatesNodeSettings.LIMIT_DEFAULT_VALUE,
                GetWhatsAppTemplatesNodeSettings.LIMIT_MINIMUM_VALUE,
                GetWhatsAppTemplatesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> {
            updateComponents();
        });
        offsetLabel.addActionListener(e -> {
            this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.offset = new JSpinner(new SpinnerNumberModel(
                GetWhatsAppTemplatesNodeSettings.OFFSET_DEFAULT_VALUE,
                GetWhatsAppTemplatesNodeSettings.OFFSET_MINIMUM_VALUE,
                GetWhatsAppTemplatesNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> {
            updateComponents();
        });
        sortLabel.addActionListener(e -> {
            this.sortEnabled.setSelected(!this.sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the fixed SORT_VALUES array, and the selected String is saved as is.
        this.sort = new JComboBox<>(GetWhatsAppTemplatesNodeSettings.SORT_VALUES);
        panel.add(this.sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sourceLabel = new LabelButton("Source:");
        panel.add(sourceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sourceEnabled = new JCheckBox();
        sourceEnabled.addActionListener(e -> {
            updateComponents();
        });
        sourceLabel.addActionListener(e -> {
            this.sourceEnabled.setSelected(!this.sourceEnabled.isSelected());
            updateComponents();
        });
        panel.add(sourceEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.source = new JComboBox<>(GetWhatsAppTemplatesNodeSettings.SOURCE_VALUES);
        panel.add(this.source, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This row has no enable flag because a result format is always needed.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the combo lands in column 2, in line with
        // the other inputs.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(GetWhatsAppTemplatesNodeSettings.MAPPERS);
        // The custom renderer is needed because the items are mapper objects, not display strings.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the editability of the six optional inputs follows their checkboxes. The result-format
     * combo is left enabled at all times.
     */
    private void updateComponents() {
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        source.setEnabled(sourceEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Order matters: every widget is copied first, then validateSettings runs, and its
        // InvalidSettingsException propagates before saveSettingsTo. This means an invalid
        // configuration writes nothing.
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        // The spinner's model was built with Integer values, so getValue returns an Integer and
        // this cast holds.
        nodeSettings.limit(((Integer) limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset(((Integer) offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.source((String) source.getSelectedItem());
        nodeSettings.sourceEnabled(sourceEnabled.isSelected());
        // Only the mapper's identifier string is persisted. The settings object later maps it back
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded into nodeSettings first, and the widgets are then filled from its
        // getters.
        nodeSettings.loadSettingsFrom(settings);
        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        limit.setValue(Integer.valueOf(nodeSettings.limit()));
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(Integer.valueOf(nodeSettings.offset()));
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // On a non-editable JComboBox, setSelectedItem with a value not in the list leaves the
        // current selection unchanged.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        source.setSelectedItem(nodeSettings.source());
        sourceEnabled.setSelected(nodeSettings.sourceEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Calling setSelected on the checkboxes above fires no action listeners, so this call is
        // what syncs the inputs' enabled state after a load.
        updateComponents();
    }
}

/*
 * Builds the single "Options" tab for configuring a GET request that lists annotation labels.
 * Seven optional query parameters each get a row made of a clickable label, an enable checkbox and
 * an input, followed by a response-type combo and a result-format combo. updateComponents keeps
 * the inputs' enabled state in step with their checkboxes and narrows the result formats to
 * mappers that support the chosen response type. loadSettingsFrom and saveSettingsTo move values
 * between the widgets and the shared nodeSettings holder, which reads from or writes to the KNIME
 * settings object.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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
 * Dialog.
 */
class AnnotationLabelsListNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused by every load and save; the dialog never writes widget values straight
     * to NodeSettings, it always goes through this object so validation and persistence stay in
     * one place.
     */
    private final AnnotationLabelsListNodeSettings nodeSettings = new AnnotationLabelsListNodeSettings();

    /**
     * Each value widget pairs with an "...Enabled" checkbox; the node model adds the matching
     * query parameter only when that checkbox is selected, but the value itself is stored either
     * way.
     */
    private JTextField ordering;
    private JCheckBox orderingEnabled;
    private JTextField owner;
    private JCheckBox ownerEnabled;
    private JTextField slug;
    private JCheckBox slugEnabled;
    private JTextField private_;
    private JCheckBox private_Enabled;
    private JTextField trusted;
    private JCheckBox trustedEnabled;
    /**
     * Spinners for numeric parameters, bounded by the min/max constants of the settings class with
     * a step of 1.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    /**
     * Drives which entries resultFormat offers, see updateComponents.
     */
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widget fields are assigned inside createOptionsPanel, so they are non-null before the
     * framework calls loadSettingsFrom or saveSettingsTo.
     */
    AnnotationLabelsListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays rows out on a three-column grid: column 0 holds the right-aligned label, column 1 the
     * checkbox, column 2 the input with weightx 1.0 so it takes all extra width. One
     * GridBagConstraints is reused, so every row resets gridx, weightx, fill and anchor; skipping
     * a reset would carry the previous row's horizontal fill into the next label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton orderingLabel = new LabelButton("Ordering:");
        panel.add(orderingLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        orderingEnabled = new JCheckBox();
        orderingEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox; setSelected does not fire the checkbox's
        // ActionListener, so updateComponents has to be called here explicitly.
        orderingLabel.addActionListener(e -> { orderingEnabled.setSelected(!orderingEnabled.isSelected()); updateComponents(); });
        panel.add(orderingEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ordering = new JTextField(30);
        panel.add(ordering, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ownerLabel = new LabelButton("Owner:");
        panel.add(ownerLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        ownerEnabled = new JCheckBox();
        ownerEnabled.addActionListener(e -> updateComponents());
        ownerLabel.addActionListener(e -> { ownerEnabled.setSelected(!ownerEnabled.isSelected()); updateComponents(); });
        panel.add(ownerEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        owner = new JTextField(30);
        panel.add(owner, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton slugLabel = new LabelButton("Slug:");
        panel.add(slugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        slugEnabled = new JCheckBox();
        slugEnabled.addActionListener(e -> updateComponents());
        slugLabel.addActionListener(e -> { slugEnabled.setSelected(!slugEnabled.isSelected()); updateComponents(); });
        panel.add(slugEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        slug = new JTextField(30);
        panel.add(slug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton privateLabel = new LabelButton("Private:");
        panel.add(privateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        private_Enabled = new JCheckBox();
        private_Enabled.addActionListener(e -> updateComponents());
        privateLabel.addActionListener(e -> { private_Enabled.setSelected(!private_Enabled.isSelected()); updateComponents(); });
        panel.add(private_Enabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        private_ = new JTextField(30);
        panel.add(private_, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton trustedLabel = new LabelButton("Trusted:");
        panel.add(trustedLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        trustedEnabled = new JCheckBox();
        trustedEnabled.addActionListener(e -> updateComponents());
        trustedLabel.addActionListener(e -> { trustedEnabled.setSelected(!trustedEnabled.isSelected()); updateComponents(); });
        panel.add(trustedEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        trusted = new JTextField(30);
        panel.add(trusted, c);

        c.gridy++;


        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> { limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents(); });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel throws IllegalArgumentException if the default lies outside the
        // min..max range, so the three settings constants must stay consistent.
        limit = new JSpinner(new SpinnerNumberModel(AnnotationLabelsListNodeSettings.LIMIT_DEFAULT_VALUE, AnnotationLabelsListNodeSettings.LIMIT_MINIMUM_VALUE, AnnotationLabelsListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;


        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> { offsetEnabled.setSelected(!offsetEnabled.isSelected()); updateComponents(); });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(AnnotationLabelsListNodeSettings.OFFSET_DEFAULT_VALUE, AnnotationLabelsListNodeSettings.OFFSET_MINIMUM_VALUE, AnnotationLabelsListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        // Empty placeholder in the checkbox column; response type and result format are always
        // sent, so they have no enable toggle.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(AnnotationLabelsListNodeSettings.RESPONSE_TYPE_VALUES);
        // Changing the response type re-filters the result-format list immediately.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);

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
        resultFormat = new JComboBox<>(AnnotationLabelsListNodeSettings.MAPPERS);
        // Renders ResponseMapper entries through the mapper's own cell renderer rather than
        // toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Called after any checkbox, label or response-type change and once at the end of loading.
     * Disabled inputs keep their content, so re-enabling a parameter restores what was typed.
     */
    private void updateComponents() {
        ordering.setEnabled(orderingEnabled.isSelected());
        owner.setEnabled(ownerEnabled.isSelected());
        slug.setEnabled(slugEnabled.isSelected());
        private_.setEnabled(private_Enabled.isSelected());
        trusted.setEnabled(trustedEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());

        // update map output formats
        final Object previousSelection = resultFormat.getSelectedItem();
        // After removeAllItems the selection is null, and DefaultComboBoxModel selects the first
        // element added. For example, if the old format is unsupported by the new response type,
        // the first supported mapper stays selected, because setSelectedItem on a non-editable
        // combo ignores items absent from the list.
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : AnnotationLabelsListNodeSettings.MAPPERS)
            if (mapper.supportsResponseType((String) responseType.getSelectedItem()))
                resultFormat.addItem(mapper);
        // will be the same, unless new format does not support old one anymore
        resultFormat.setSelectedItem(previousSelection);
    }

    // --------------------------------------------------------------------------------

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Copies every widget, including disabled ones, so a parameter's value survives being
        // toggled off and reloaded.
        nodeSettings.ordering(ordering.getText());
        nodeSettings.orderingEnabled(orderingEnabled.isSelected());
        nodeSettings.owner(owner.getText());
        nodeSettings.ownerEnabled(ownerEnabled.isSelected());
        nodeSettings.slug(slug.getText());
        nodeSettings.slugEnabled(slugEnabled.isSelected());
        nodeSettings.private_(private_.getText());
        nodeSettings.private_Enabled(private_Enabled.isSelected());
        nodeSettings.trusted(trusted.getText());
        nodeSettings.trustedEnabled(trustedEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Only the mapper's identifier is persisted; the model resolves it back through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());


        // Validation runs before anything is written, so an invalid combination raises
        // InvalidSettingsException and leaves the stored settings untouched.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // Settings are parsed into the holder first, then pushed into the widgets.
        nodeSettings.loadSettingsFrom(settings);

        ordering.setText(nodeSettings.ordering());
        orderingEnabled.setSelected(nodeSettings.orderingEnabled());
        owner.setText(nodeSettings.owner());
        ownerEnabled.setSelected(nodeSettings.ownerEnabled());
        slug.setText(nodeSettings.slug());
        slugEnabled.setSelected(nodeSettings.slugEnabled());
        private_.setText(nodeSettings.private_());
        private_Enabled.setSelected(nodeSettings.private_Enabled());
        trusted.setText(nodeSettings.trusted());
        trustedEnabled.setSelected(nodeSettings.trustedEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // Selecting the response type fires its listener, which re-filters resultFormat before the
        // stored mapper is selected on the next line.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above do not fire the checkboxes' listeners, so the
        // inputs' enabled state would otherwise stay stale.
        updateComponents();
    }
}

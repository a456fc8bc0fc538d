/*
 * Builds the node's single "Options" tab and moves values between its widgets and the stored
 * settings. Each optional query filter gets a row with a clickable label, an enable checkbox and
 * an input field. Only the response type and result format rows lack a checkbox. updateComponents
 * greys out inputs whose checkbox is cleared and reduces the result format list to the mappers
 * that support the chosen response type. loadSettingsFrom fills the widgets from the stored
 * settings and then calls updateComponents. saveSettingsTo copies the widgets into the same
 * settings object, validates it and writes it out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtslist;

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

class CourtsListNodeDialog extends NodeDialogPane {
    /**
     * Working copy shared by loadSettingsFrom and saveSettingsTo. It is filled from the stored
     * settings or from the widgets before each use, so nothing in it carries over between calls.
     */
    private final CourtsListNodeSettings nodeSettings = new CourtsListNodeSettings();

    /**
     * Each filter pairs an input with an enable checkbox. The input's value is saved even when its
     * checkbox is cleared, so the text survives being switched off, and only the checkbox decides
     * whether the model sends it.
     */
    private JTextField courtType;
    private JCheckBox courtTypeEnabled;

    private JTextField slug;
    private JCheckBox slugEnabled;

    private JTextField code;
    private JCheckBox codeEnabled;

    private JTextField stateId;
    private JCheckBox stateIdEnabled;

    private JTextField cityId;
    private JCheckBox cityIdEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JSpinner offset;
    private JCheckBox offsetEnabled;

    /**
     * The selected response type controls which entries resultFormat may offer, through
     * updateComponents.
     */
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    CourtsListNodeDialog() {
        // The constructor builds every widget, so both settings methods can use the fields without
        // null checks.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        // The one constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor before adding. Without those resets, a label would inherit fill
        // HORIZONTAL and weight 1 from the previous row's input column.
        c.insets = new Insets(2, 2, 2, 2);

        // Court Type

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels sit right-aligned in column 0 with weight 0, so any extra width goes to the input
        // in column 2.
        c.anchor = GridBagConstraints.EAST;
        LabelButton courtTypeLabel = new LabelButton("Court Type:");
        panel.add(courtTypeLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        courtTypeEnabled = new JCheckBox();
        courtTypeEnabled.addActionListener((event) -> updateComponents());
        // Clicking the label toggles the checkbox. A programmatic setSelected does not fire the
        // checkbox's ActionListener, so updateComponents is called here explicitly.
        courtTypeLabel.addActionListener((event) -> {
            courtTypeEnabled.setSelected(!courtTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(courtTypeEnabled, c);

        c.gridx += 1;
        // Only the input column gets weight 1, so it alone stretches when the dialog is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        courtType = new JTextField(30);
        panel.add(courtType, c);

        // Slug

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton slugLabel = new LabelButton("Slug:");
        panel.add(slugLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        slugEnabled = new JCheckBox();
        slugEnabled.addActionListener((event) -> updateComponents());
        slugLabel.addActionListener((event) -> {
            slugEnabled.setSelected(!slugEnabled.isSelected());
            updateComponents();
        });
        panel.add(slugEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        slug = new JTextField(30);
        panel.add(slug, c);

        // Code

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton codeLabel = new LabelButton("Code:");
        panel.add(codeLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        codeEnabled = new JCheckBox();
        codeEnabled.addActionListener((event) -> updateComponents());
        codeLabel.addActionListener((event) -> {
            codeEnabled.setSelected(!codeEnabled.isSelected());
            updateComponents();
        });
        panel.add(codeEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        code = new JTextField(30);
        panel.add(code, c);

        // State Id

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton stateIdLabel = new LabelButton("State Id:");
        panel.add(stateIdLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        stateIdEnabled = new JCheckBox();
        stateIdEnabled.addActionListener((event) -> updateComponents());
        stateIdLabel.addActionListener((event) -> {
            stateIdEnabled.setSelected(!stateIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(stateIdEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        stateId = new JTextField(30);
        panel.add(stateId, c);

        // City Id

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cityIdLabel = new LabelButton("City Id:");
        panel.add(cityIdLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        cityIdEnabled = new JCheckBox();
        cityIdEnabled.addActionListener((event) -> updateComponents());
        cityIdLabel.addActionListener((event) -> {
            cityIdEnabled.setSelected(!cityIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(cityIdEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cityId = new JTextField(30);
        panel.add(cityId, c);

        // Limit

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener((event) -> updateComponents());
        limitLabel.addActionListener((event) -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The bounds and default come from the settings constants with a step of 1. The (int) cast
        // in saveSettingsTo needs the spinner's value to be an Integer.
        limit =
            new JSpinner(new SpinnerNumberModel(CourtsListNodeSettings.LIMIT_DEFAULT_VALUE, CourtsListNodeSettings.LIMIT_MINIMUM_VALUE,
                CourtsListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        // Offset

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener((event) -> updateComponents());
        offsetLabel.addActionListener((event) -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset =
            new JSpinner(new SpinnerNumberModel(CourtsListNodeSettings.OFFSET_DEFAULT_VALUE, CourtsListNodeSettings.OFFSET_MINIMUM_VALUE,
                CourtsListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

        // Response Type

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);

        c.gridx += 1;
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CourtsListNodeSettings.RESPONSE_TYPE_VALUES);
        // Changing the response type refilters the result format list straight away.
        responseType.addActionListener((event) -> updateComponents());
        panel.add(responseType, c);

        // Result Format

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // No action listener is attached to this LabelButton, so clicking it changes nothing.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CourtsListNodeSettings.MAPPERS);
        // Mappers are objects, not strings, so a custom renderer decides the text shown for each
        // entry.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy += 1;

        return panel;
    }

    /**
     * Called after every checkbox or response type change and at the end of loading. It brings the
     * enabled state of each input in line with its checkbox and rebuilds the result format list.
     */
    private void updateComponents() {
        courtType.setEnabled(courtTypeEnabled.isSelected());

        slug.setEnabled(slugEnabled.isSelected());

        code.setEnabled(codeEnabled.isSelected());

        stateId.setEnabled(stateIdEnabled.isSelected());

        cityId.setEnabled(cityIdEnabled.isSelected());

        limit.setEnabled(limitEnabled.isSelected());

        offset.setEnabled(offsetEnabled.isSelected());

        // The selection is kept because removeAllItems clears it. Once the list is refilled, the
        // same mapper is selected again if it is still in the list. If it is not, setSelectedItem
        // on this non-editable combo leaves the selection alone, so the first mapper added
        // (selected automatically when the selection was empty) stays chosen.
        Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : CourtsListNodeSettings.MAPPERS) {
            // The mappers keep the order of CourtsListNodeSettings.MAPPERS, and only those that
            // accept the current response type are added. For example, if two of three mappers
            // support the type, the list shows exactly those two.
            if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    /**
     * Boxing is suppressed for the (int) unboxing casts of the spinner values.
     */
    @SuppressWarnings("boxing")
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.courtType(courtType.getText());
        nodeSettings.courtTypeEnabled(courtTypeEnabled.isSelected());
        nodeSettings.slug(slug.getText());
        nodeSettings.slugEnabled(slugEnabled.isSelected());
        nodeSettings.code(code.getText());
        nodeSettings.codeEnabled(codeEnabled.isSelected());
        nodeSettings.stateId(stateId.getText());
        nodeSettings.stateIdEnabled(stateIdEnabled.isSelected());
        nodeSettings.cityId(cityId.getText());
        nodeSettings.cityIdEnabled(cityIdEnabled.isSelected());
        nodeSettings.limit((int)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String)responseType.getSelectedItem());
        // Only the mapper's identifier is stored. On loading, nodeSettings.getResponseMapper
        // resolves it back to a mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written. A bad combination therefore throws
        // InvalidSettingsException and leaves the target settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        courtType.setText(nodeSettings.courtType());
        courtTypeEnabled.setSelected(nodeSettings.courtTypeEnabled());
        slug.setText(nodeSettings.slug());
        slugEnabled.setSelected(nodeSettings.slugEnabled());
        code.setText(nodeSettings.code());
        codeEnabled.setSelected(nodeSettings.codeEnabled());
        stateId.setText(nodeSettings.stateId());
        stateIdEnabled.setSelected(nodeSettings.stateIdEnabled());
        cityId.setText(nodeSettings.cityId());
        cityIdEnabled.setSelected(nodeSettings.cityIdEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // The response type is set before the result format. That way the format is chosen against
        // a list already filtered for this type, and a stored format that does not fit the type
        // cannot be selected.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This final call makes the enabled state of each input follow the checkboxes just loaded,
        // since setSelected alone does not run updateComponents.
        updateComponents();
    }
}

/*
 * Builds the one-tab options dialog for the custom-food search node and moves values between Swing
 * widgets and a private SearchCustomFoodsNodeSettings instance. createOptionsPanel lays out one
 * row per setting. Query, offset and number each have a checkbox, and updateComponents reads it to
 * enable or disable the matching input; username, hash and result format are always editable. On
 * load the framework settings go into nodeSettings first and then into the widgets. On save the
 * widgets are copied into nodeSettings, validated and written out, so an empty username or hash
 * blocks saving.
 */
package com.bratavan.nodes.spoonacular.operation.searchcustomfoods;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class SearchCustomFoodsNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the framework settings. Each save sets every field from the
     * widgets and each load sets every field from the settings, so earlier contents never carry
     * over.
     */
    private final SearchCustomFoodsNodeSettings nodeSettings = new SearchCustomFoodsNodeSettings();

    private JTextField query;
    /**
     * A checkbox like this does two things: it decides whether the input beside it is editable,
     * and through its saved flag it decides whether the model sends that parameter at all.
     */
    private JCheckBox queryEnabled;
    private JTextField username;
    private JTextField hash;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JSpinner number;
    private JCheckBox numberEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    SearchCustomFoodsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // All rows share one GridBagConstraints object that is changed in place. Each row
        // therefore resets gridx, weightx, fill and anchor explicitly; without a reset, a value
        // would carry over from the previous cell.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Column 0 holds the right-aligned label and column 1 a toggle checkbox or a blank
        // placeholder. Column 2 holds the input, which is the only cell with weightx 1 and
        // horizontal fill.
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        queryEnabled.addActionListener(event -> updateComponents());
        // setSelected does not fire the checkbox's ActionListener. Clicking the label must
        // therefore call updateComponents itself, or the field's enabled state would lag behind
        // the box.
        queryLabel.addActionListener(event -> { queryEnabled.setSelected(!queryEnabled.isSelected()); updateComponents(); });
        panel.add(queryEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the toggle column. Username has no checkbox because the model adds
        // it to every request.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        hash = new JTextField(30);
        panel.add(hash, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(event -> updateComponents());
        offsetLabel.addActionListener(event -> { offsetEnabled.setSelected(!offsetEnabled.isSelected()); updateComponents(); });
        panel.add(offsetEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The range and start value come from the settings class: 0 to 900 in steps of 1, starting
        // at 0. Because the model is built from Integer values, getValue returns Integer, which
        // the cast in saveSettingsTo relies on.
        offset = new JSpinner(new SpinnerNumberModel(
            SearchCustomFoodsNodeSettings.OFFSET_DEFAULT_VALUE,
            SearchCustomFoodsNodeSettings.OFFSET_MINIMUM_VALUE,
            SearchCustomFoodsNodeSettings.OFFSET_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(offset, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(event -> updateComponents());
        numberLabel.addActionListener(event -> { numberEnabled.setSelected(!numberEnabled.isSelected()); updateComponents(); });
        panel.add(numberEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Same pattern for the page size: 1 to 100 in steps of 1, starting at 10.
        number = new JSpinner(new SpinnerNumberModel(
            SearchCustomFoodsNodeSettings.NUMBER_DEFAULT_VALUE,
            SearchCustomFoodsNodeSettings.NUMBER_MINIMUM_VALUE,
            SearchCustomFoodsNodeSettings.NUMBER_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(number, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0d;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the shared MAPPERS array and the renderer decides how each mapper is
        // displayed. What gets saved is the selected mapper's identifier, not the object.
        resultFormat = new JComboBox<>(SearchCustomFoodsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Only the three optional inputs are toggled. A disabled field keeps its value, and that value
     * is still saved and stored; the model simply leaves the parameter out of the request.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings and validates before writing. If username, hash or
     * result format is missing, the InvalidSettingsException reaches the framework and nothing is
     * written.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.username(username.getText());
        nodeSettings.hash(hash.getText());
        nodeSettings.offset((Integer)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.number((Integer)number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // The mapper is reduced to its identifier string. getResponseMapper later maps it back to
        // an entry of MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loading into nodeSettings first means missing keys fall back to its defaults before the
     * widgets are filled.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        username.setText(nodeSettings.username());
        hash.setText(nodeSettings.hash());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // Selects the mapper object found from the stored identifier. getResponseMapper throws if
        // that identifier matches no entry of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This must run last, because the setSelected calls above fire no action events. Without
        // it, the enabled states would stay as they were before the load.
        updateComponents();
    }

}

/*
 * Builds the single Options tab of the Get Products node dialog and moves values between its Swing
 * editors and a GetProductsNodeSettings instance. Each of the fourteen optional parameters gets
 * one grid row: a clickable label, an enable checkbox and an editor. The result format row has
 * only a label and a combo box. Clicking either the checkbox or its label ends in
 * updateComponents, which enables each editor only while its checkbox is ticked. On save, every
 * editor value and flag is copied into the shared settings object, validated and written. On load,
 * the settings are read first, pushed into the editors, and then the enabled states are resynced.
 */
package com.bratavan.nodes.brevo.v3.operation.getproducts;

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

/**
 * Package-private; GetProductsNodeFactory creates a new instance in createNodeDialogPane.
 */
class GetProductsNodeDialog extends NodeDialogPane {

    /**
     * Single settings instance used as the go-between in both directions. loadSettingsFrom fills
     * it and then reads it into the editors. saveSettingsTo fills it from the editors and then
     * writes it out.
     */
    private final GetProductsNodeSettings nodeSettings = new GetProductsNodeSettings();

    /**
     * Each editor field is followed by the checkbox that gates it. updateComponents ties the
     * editor's enabled state to that box, and both the value and the flag are saved.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private ArrayInput ids;
    private JCheckBox idsEnabled;
    private JTextField name;
    private JCheckBox nameEnabled;
    private JTextField priceLte;
    private JCheckBox priceLteEnabled;
    private JTextField priceGte;
    private JCheckBox priceGteEnabled;
    private JTextField priceLt;
    private JCheckBox priceLtEnabled;
    private JTextField priceGt;
    private JCheckBox priceGtEnabled;
    private JTextField priceEq;
    private JCheckBox priceEqEnabled;
    private JTextField priceNe;
    private JCheckBox priceNeEnabled;
    private ArrayInput categories;
    private JCheckBox categoriesEnabled;
    private JTextField modifiedSince;
    private JCheckBox modifiedSinceEnabled;
    private JTextField createdSince;
    private JCheckBox createdSinceEnabled;
    /**
     * Has no enable checkbox, so updateComponents never touches it and saveSettingsTo always reads
     * its selection.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Only builds the components. Editors start enabled until loadSettingsFrom calls
     * updateComponents to match them to their checkboxes.
     */
    GetProductsNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: right-aligned labels in column 0, checkboxes in column 1, and
     * editors in column 2. Only the editors get horizontal weight and fill, so they absorb extra
     * width. One GridBagConstraints object is reused for every cell, and GridBagLayout copies it
     * when add is called. So each row must reset the gridx, weightx, fill and anchor that the
     * previous editor cell left at 2, 1, HORIZONTAL and WEST.
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // Two pixels of padding on every side of every cell.
        c.insets = new Insets(2, 2, 2, 2);

        // Row index, advanced once per parameter: limit is row 0, createdSince row 13, and result
        // format row 14.
        c.gridy = 0;

        // limit

        c.gridx = 0;
        // From the second row on, this reset is what stops the label cell inheriting the stretch
        // and fill of the previous row's editor.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // LabelButton is used as a clickable label: its action listener below toggles the checkbox
        // beside it.
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        // The checkbox keeps fill NONE and weight 0 from the label cell; only the anchor changes
        // so it sits at the left of its column.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        limitEnabled = new JCheckBox();
        // Ticking the box directly changes its state already, so only the enabled states need
        // resyncing.
        limitEnabled.addActionListener(e -> updateComponents());
        // setSelected on a JCheckBox does not fire its action listeners, so this handler must flip
        // the box and call updateComponents itself.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        // This editor cell takes all extra horizontal space, since the label and checkbox cells
        // have weight 0.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Default, bounds and step 1 come from the settings constants. SpinnerNumberModel throws
        // IllegalArgumentException unless minimum <= default <= maximum, so those constants must
        // stay ordered.
        limit = new JSpinner(new SpinnerNumberModel(GetProductsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetProductsNodeSettings.LIMIT_MINIMUM_VALUE, GetProductsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;

        // offset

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

        // Same construction and ordering rule as limit, using the OFFSET constants.
        offset = new JSpinner(new SpinnerNumberModel(GetProductsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetProductsNodeSettings.OFFSET_MINIMUM_VALUE, GetProductsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;

        // sort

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

        // Choices are the SORT_VALUES strings. The combo box is not editable, so the user can only
        // pick one of them.
        sort = new JComboBox<>(GetProductsNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;

        // ids

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        idsEnabled = new JCheckBox();
        idsEnabled.addActionListener(e -> updateComponents());
        idsLabel.addActionListener(e -> {
            idsEnabled.setSelected(!idsEnabled.isSelected());
            updateComponents();
        });
        panel.add(idsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Multi-value editor read with getValues and filled with setValues. Its enabled state is
        // switched like every other editor's.
        ids = new ArrayInput();
        panel.add(ids, c);

        c.gridy++;

        // name

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton nameLabel = new LabelButton("Name:");
        panel.add(nameLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        nameEnabled = new JCheckBox();
        nameEnabled.addActionListener(e -> updateComponents());
        nameLabel.addActionListener(e -> {
            nameEnabled.setSelected(!nameEnabled.isSelected());
            updateComponents();
        });
        panel.add(nameEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Thirty columns only sets the preferred width; the HORIZONTAL fill still stretches the
        // field across column 2.
        name = new JTextField(30);
        panel.add(name, c);

        c.gridy++;

        // priceLte

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // Six price rows follow, one per comparison shown in the label. Each is a plain text field
        // whose content is saved exactly as typed, with no number parsing in this dialog, and each
        // has its own checkbox, so several bounds can be active at once.
        final LabelButton priceLteLabel = new LabelButton("Price[lte]:");
        panel.add(priceLteLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceLteEnabled = new JCheckBox();
        priceLteEnabled.addActionListener(e -> updateComponents());
        priceLteLabel.addActionListener(e -> {
            priceLteEnabled.setSelected(!priceLteEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceLteEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceLte = new JTextField(30);
        panel.add(priceLte, c);

        c.gridy++;

        // priceGte

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton priceGteLabel = new LabelButton("Price[gte]:");
        panel.add(priceGteLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceGteEnabled = new JCheckBox();
        priceGteEnabled.addActionListener(e -> updateComponents());
        priceGteLabel.addActionListener(e -> {
            priceGteEnabled.setSelected(!priceGteEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceGteEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceGte = new JTextField(30);
        panel.add(priceGte, c);

        c.gridy++;

        // priceLt

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton priceLtLabel = new LabelButton("Price[lt]:");
        panel.add(priceLtLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceLtEnabled = new JCheckBox();
        priceLtEnabled.addActionListener(e -> updateComponents());
        priceLtLabel.addActionListener(e -> {
            priceLtEnabled.setSelected(!priceLtEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceLtEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceLt = new JTextField(30);
        panel.add(priceLt, c);

        c.gridy++;

        // priceGt

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton priceGtLabel = new LabelButton("Price[gt]:");
        panel.add(priceGtLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceGtEnabled = new JCheckBox();
        priceGtEnabled.addActionListener(e -> updateComponents());
        priceGtLabel.addActionListener(e -> {
            priceGtEnabled.setSelected(!priceGtEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceGtEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceGt = new JTextField(30);
        panel.add(priceGt, c);

        c.gridy++;

        // priceEq

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton priceEqLabel = new LabelButton("Price[eq]:");
        panel.add(priceEqLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceEqEnabled = new JCheckBox();
        priceEqEnabled.addActionListener(e -> updateComponents());
        priceEqLabel.addActionListener(e -> {
            priceEqEnabled.setSelected(!priceEqEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceEqEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceEq = new JTextField(30);
        panel.add(priceEq, c);

        c.gridy++;

        // priceNe

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton priceNeLabel = new LabelButton("Price[ne]:");
        panel.add(priceNeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        priceNeEnabled = new JCheckBox();
        priceNeEnabled.addActionListener(e -> updateComponents());
        priceNeLabel.addActionListener(e -> {
            priceNeEnabled.setSelected(!priceNeEnabled.isSelected());
            updateComponents();
        });
        panel.add(priceNeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        priceNe = new JTextField(30);
        panel.add(priceNe, c);

        c.gridy++;

        // categories

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // A second ArrayInput row, handled like ids in both save and load.
        final LabelButton categoriesLabel = new LabelButton("Categories:");
        panel.add(categoriesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        categoriesEnabled = new JCheckBox();
        categoriesEnabled.addActionListener(e -> updateComponents());
        categoriesLabel.addActionListener(e -> {
            categoriesEnabled.setSelected(!categoriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(categoriesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        categories = new ArrayInput();
        panel.add(categories, c);

        c.gridy++;

        // modifiedSince

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // The two "since" rows are free-text fields. Their text is passed through unparsed, so no
        // date format is checked here.
        final LabelButton modifiedSinceLabel = new LabelButton("Modified Since:");
        panel.add(modifiedSinceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        modifiedSinceEnabled = new JCheckBox();
        modifiedSinceEnabled.addActionListener(e -> updateComponents());
        modifiedSinceLabel.addActionListener(e -> {
            modifiedSinceEnabled.setSelected(!modifiedSinceEnabled.isSelected());
            updateComponents();
        });
        panel.add(modifiedSinceEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        modifiedSince = new JTextField(30);
        panel.add(modifiedSince, c);

        c.gridy++;

        // createdSince

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton createdSinceLabel = new LabelButton("Created Since:");
        panel.add(createdSinceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        createdSinceEnabled = new JCheckBox();
        createdSinceEnabled.addActionListener(e -> updateComponents());
        createdSinceLabel.addActionListener(e -> {
            createdSinceEnabled.setSelected(!createdSinceEnabled.isSelected());
            updateComponents();
        });
        panel.add(createdSinceEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        createdSince = new JTextField(30);
        panel.add(createdSince, c);

        c.gridy++;

        // resultFormat

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label gets no listener because there is no checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label occupies the checkbox column of this row, which has no checkbox.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The items are the MAPPERS objects themselves, drawn by ResponseMapper's renderer. Only
        // the selected item's identifier is kept in the settings.
        resultFormat = new JComboBox<>(GetProductsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Each editor is enabled exactly when its checkbox is ticked. Disabling only greys the editor
     * out: its value stays and saveSettingsTo still stores it together with the false flag.
     * resultFormat is not listed because it has no checkbox.
     */
    private void updateComponents() {

        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        ids.setEnabled(idsEnabled.isSelected());
        name.setEnabled(nameEnabled.isSelected());
        priceLte.setEnabled(priceLteEnabled.isSelected());
        priceGte.setEnabled(priceGteEnabled.isSelected());
        priceLt.setEnabled(priceLtEnabled.isSelected());
        priceGt.setEnabled(priceGtEnabled.isSelected());
        priceEq.setEnabled(priceEqEnabled.isSelected());
        priceNe.setEnabled(priceNeEnabled.isSelected());
        categories.setEnabled(categoriesEnabled.isSelected());
        modifiedSince.setEnabled(modifiedSinceEnabled.isSelected());
        createdSince.setEnabled(createdSinceEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Every value is copied whether or not its editor is enabled. A disabled parameter
        // therefore keeps its last value across saves, and only its flag marks it as off.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());

        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());

        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());

        // ids and categories hand over whatever their ArrayInput returns, unchanged.
        nodeSettings.ids(ids.getValues());
        nodeSettings.idsEnabled(idsEnabled.isSelected());

        nodeSettings.name(name.getText());
        nodeSettings.nameEnabled(nameEnabled.isSelected());

        nodeSettings.priceLte(priceLte.getText());
        nodeSettings.priceLteEnabled(priceLteEnabled.isSelected());

        nodeSettings.priceGte(priceGte.getText());
        nodeSettings.priceGteEnabled(priceGteEnabled.isSelected());

        nodeSettings.priceLt(priceLt.getText());
        nodeSettings.priceLtEnabled(priceLtEnabled.isSelected());

        nodeSettings.priceGt(priceGt.getText());
        nodeSettings.priceGtEnabled(priceGtEnabled.isSelected());

        nodeSettings.priceEq(priceEq.getText());
        nodeSettings.priceEqEnabled(priceEqEnabled.isSelected());

        nodeSettings.priceNe(priceNe.getText());
        nodeSettings.priceNeEnabled(priceNeEnabled.isSelected());

        nodeSettings.categories(categories.getValues());
        nodeSettings.categoriesEnabled(categoriesEnabled.isSelected());

        nodeSettings.modifiedSince(modifiedSince.getText());
        nodeSettings.modifiedSinceEnabled(modifiedSinceEnabled.isSelected());

        nodeSettings.createdSince(createdSince.getText());
        nodeSettings.createdSinceEnabled(createdSinceEnabled.isSelected());

        // The mapper object is not stored, only its identifier string. Load turns it back into a
        // selection through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Runs after all fields are copied, so it sees the full new state. If it throws
        // InvalidSettingsException, the write below is never reached and nothing is stored.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // Must come first: every setter below reads from nodeSettings, which otherwise would still
        // hold the values from the previous load or save.
        nodeSettings.loadSettingsFrom(settings);

        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());

        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());

        // On a non-editable JComboBox, setSelectedItem with a string that is not in SORT_VALUES
        // leaves the current selection unchanged.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());

        // Values are restored even when the matching flag is off, so re-enabling a parameter
        // brings back its earlier content.
        ids.setValues(nodeSettings.ids());
        idsEnabled.setSelected(nodeSettings.idsEnabled());

        name.setText(nodeSettings.name());
        nameEnabled.setSelected(nodeSettings.nameEnabled());

        priceLte.setText(nodeSettings.priceLte());
        priceLteEnabled.setSelected(nodeSettings.priceLteEnabled());

        priceGte.setText(nodeSettings.priceGte());
        priceGteEnabled.setSelected(nodeSettings.priceGteEnabled());

        priceLt.setText(nodeSettings.priceLt());
        priceLtEnabled.setSelected(nodeSettings.priceLtEnabled());

        priceGt.setText(nodeSettings.priceGt());
        priceGtEnabled.setSelected(nodeSettings.priceGtEnabled());

        priceEq.setText(nodeSettings.priceEq());
        priceEqEnabled.setSelected(nodeSettings.priceEqEnabled());

        priceNe.setText(nodeSettings.priceNe());
        priceNeEnabled.setSelected(nodeSettings.priceNeEnabled());

        categories.setValues(nodeSettings.categories());
        categoriesEnabled.setSelected(nodeSettings.categoriesEnabled());

        modifiedSince.setText(nodeSettings.modifiedSince());
        modifiedSinceEnabled.setSelected(nodeSettings.modifiedSinceEnabled());

        createdSince.setText(nodeSettings.createdSince());
        createdSinceEnabled.setSelected(nodeSettings.createdSinceEnabled());

        // The combo box matches the returned object against its MAPPERS items; with no match, the
        // selection stays as it was.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Required because the setSelected calls above fire no action events. Without it, editors
        // would keep their previous enabled states instead of matching the loaded flags.
        updateComponents();
    }
}

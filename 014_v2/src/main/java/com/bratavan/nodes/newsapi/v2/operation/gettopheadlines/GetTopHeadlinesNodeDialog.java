/*
 * Builds the "Options" tab for a node that requests top headlines. Six request parameters each get
 * a row with a clickable label, an enabling checkbox and an input. A seventh row holds a
 * result-format combo, which has no checkbox. loadSettingsFrom fills the shared settings object
 * from stored settings, copies it into the widgets, then syncs enabled states. saveSettingsTo
 * copies the widgets back into that object, validates it and writes it out, so the widget fields
 * must exist before either call.
 */
package com.bratavan.nodes.newsapi.v2.operation.gettopheadlines;

import com.bratavan.nodes.newsapi.v2.LabelButton;
import com.bratavan.nodes.newsapi.v2.ResponseMapper;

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
 * Widgets are created once in the constructor and reused across every load and save, so each field
 * is non-null by the time KNIME calls the load or save methods.
 */
class GetTopHeadlinesNodeDialog extends NodeDialogPane {


    /**
     * Shared by load and save: loading overwrites it from stored settings, and saving overwrites
     * it from the widgets before validating and writing it.
     */
    private final GetTopHeadlinesNodeSettings nodeSettings = new GetTopHeadlinesNodeSettings();

    /**
     * Each input below is paired with a checkbox whose state is stored separately from the input's
     * value; the node model only sends a parameter whose checkbox is selected.
     */
    private JComboBox<String> country;
    private JCheckBox countryEnabled;

    private JComboBox<String> category;
    private JCheckBox categoryEnabled;

    private JTextField sources;
    private JCheckBox sourcesEnabled;

    private JTextField q;
    private JCheckBox qEnabled;

    private JSpinner pageSize;
    private JCheckBox pageSizeEnabled;

    private JSpinner page;
    private JCheckBox pageEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
     * saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built here rather than lazily, so the widget fields are assigned before any
     * loadSettingsFrom call.
     */
    GetTopHeadlinesNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is mutated and reused for every cell, so each row must reset
        // gridx, weightx, fill and anchor; the previous row leaves fill at HORIZONTAL and weightx
        // at 1.0.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Country
        c.gridx = 0;
        // Column 0 holds the right-aligned label and takes no extra width when the dialog grows.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton countryLabel = new LabelButton("Country:");
        panel.add(countryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        countryEnabled = new JCheckBox();
        countryEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code, and setSelected fires no ActionEvent, so
        // updateComponents must be called here explicitly or the input would keep its old enabled
        // state.
        countryLabel.addActionListener(e -> {countryEnabled.setSelected(!countryEnabled.isSelected()); updateComponents();});
        panel.add(countryEnabled, c);
        c.gridx++;
        // Column 2, the input, absorbs all extra horizontal space so inputs line up and stretch
        // together.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo's choices come from the settings class, so a stored country that is not in
        // COUNTRY_VALUES cannot be selected on load.
        country = new JComboBox<>(GetTopHeadlinesNodeSettings.COUNTRY_VALUES);
        panel.add(country, c);

        c.gridy++;

        // Category
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton categoryLabel = new LabelButton("Category:");
        panel.add(categoryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        categoryEnabled = new JCheckBox();
        categoryEnabled.addActionListener(e -> updateComponents());
        categoryLabel.addActionListener(e -> {categoryEnabled.setSelected(!categoryEnabled.isSelected()); updateComponents();});
        panel.add(categoryEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        category = new JComboBox<>(GetTopHeadlinesNodeSettings.CATEGORY_VALUES);
        panel.add(category, c);

        c.gridy++;

        // Sources
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sourcesLabel = new LabelButton("Sources:");
        panel.add(sourcesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sourcesEnabled = new JCheckBox();
        sourcesEnabled.addActionListener(e -> updateComponents());
        sourcesLabel.addActionListener(e -> {sourcesEnabled.setSelected(!sourcesEnabled.isSelected()); updateComponents();});
        panel.add(sourcesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns sets only the preferred width; the HORIZONTAL fill still stretches the
        // field.
        sources = new JTextField(30);
        panel.add(sources, c);

        c.gridy++;

        // Query (q)
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        qEnabled = new JCheckBox();
        qEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {qEnabled.setSelected(!qEnabled.isSelected()); updateComponents();});
        panel.add(qEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        q = new JTextField(30);
        panel.add(q, c);

        c.gridy++;

        // PageSize
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton pageSizeLabel = new LabelButton("Page Size:");
        panel.add(pageSizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageSizeEnabled = new JCheckBox();
        pageSizeEnabled.addActionListener(e -> updateComponents());
        pageSizeLabel.addActionListener(e -> {pageSizeEnabled.setSelected(!pageSizeEnabled.isSelected()); updateComponents();});
        panel.add(pageSizeEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner is bounded by the settings' minimum and maximum with a step of one;
        // saveSettingsTo later casts its value to Integer.
        pageSize = new JSpinner(
            new SpinnerNumberModel(GetTopHeadlinesNodeSettings.PAGE_SIZE_DEFAULT_VALUE, GetTopHeadlinesNodeSettings.PAGE_SIZE_MINIMUM_VALUE, GetTopHeadlinesNodeSettings.PAGE_SIZE_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(pageSize, c);

        c.gridy++;

        // Page
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageEnabled = new JCheckBox();
        pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {pageEnabled.setSelected(!pageEnabled.isSelected()); updateComponents();});
        panel.add(pageEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        page = new JSpinner(
            new SpinnerNumberModel(GetTopHeadlinesNodeSettings.PAGE_DEFAULT_VALUE, GetTopHeadlinesNodeSettings.PAGE_MINIMUM_VALUE, GetTopHeadlinesNodeSettings.PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(page, c);

        c.gridy++;

        // Result Format
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result format has no enabling checkbox because a mapper is always needed; the empty
        // label fills column 1 so the combo stays in column 2, aligned with the other inputs.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetTopHeadlinesNodeSettings.MAPPERS);
        // The mappers' own renderer decides how each entry is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Enables each input only while its checkbox is selected; disabled inputs keep their values,
     * which are still saved. The result-format combo is never disabled.
     */
    private void updateComponents() {
        country.setEnabled(countryEnabled.isSelected());
        category.setEnabled(categoryEnabled.isSelected());
        sources.setEnabled(sourcesEnabled.isSelected());
        q.setEnabled(qEnabled.isSelected());
        pageSize.setEnabled(pageSizeEnabled.isSelected());
        page.setEnabled(pageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is saved, even for unchecked parameters, so text typed into a disabled field
        // survives reopening the dialog; only the enabled flags decide what is sent.
        nodeSettings.country((String)country.getSelectedItem());
        nodeSettings.countryEnabled(countryEnabled.isSelected());
        nodeSettings.category((String)category.getSelectedItem());
        nodeSettings.categoryEnabled(categoryEnabled.isSelected());
        nodeSettings.sources(sources.getText());
        nodeSettings.sourcesEnabled(sourcesEnabled.isSelected());
        nodeSettings.q(q.getText());
        nodeSettings.qEnabled(qEnabled.isSelected());
        nodeSettings.pageSize(((Integer)pageSize.getValue()).intValue());
        nodeSettings.pageSizeEnabled(pageSizeEnabled.isSelected());
        nodeSettings.page(((Integer)page.getValue()).intValue());
        nodeSettings.pageEnabled(pageEnabled.isSelected());
        // Stores the mapper's identifier rather than the object; getResponseMapper turns it back
        // into a mapper on load.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException propagates
        // out of this method and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are read into the shared object first so the widgets are filled from one
        // consistent source.
        nodeSettings.loadSettingsFrom(settings);
        country.setSelectedItem(nodeSettings.country());
        countryEnabled.setSelected(nodeSettings.countryEnabled());
        category.setSelectedItem(nodeSettings.category());
        categoryEnabled.setSelected(nodeSettings.categoryEnabled());
        sources.setText(nodeSettings.sources());
        sourcesEnabled.setSelected(nodeSettings.sourcesEnabled());
        q.setText(nodeSettings.q());
        qEnabled.setSelected(nodeSettings.qEnabled());
        pageSize.setValue(nodeSettings.pageSize());
        pageSizeEnabled.setSelected(nodeSettings.pageSizeEnabled());
        page.setValue(nodeSettings.page());
        pageEnabled.setSelected(nodeSettings.pageEnabled());
        // The mapper is matched against the combo's entries; a non-editable JComboBox ignores an
        // item it does not contain and keeps its current selection.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run last, after every checkbox is set, because setSelected fires no action event
        // and the inputs would otherwise keep stale enabled states.
        updateComponents();
    }

}
